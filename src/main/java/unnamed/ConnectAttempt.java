package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

/**
 * One attempt to send the selected download key to a Bluetooth server: an OBEX PUT named after
 * the key for btgoep:// addresses, the key's bytes on a serial port for btspp:// ones.
 */
public final class ConnectAttempt {
	
	private String selection;
	private String url;
	

	public ConnectAttempt(String selection, String url) {
		this.selection = selection;
		this.url = url;
	}
	
	
	/**
	 * True when the server took the key; false on any failure.
	 */
	public final boolean connect() {
		// Any scheme other than btgoep: takes the serial path, not only btspp:.
		if (url.startsWith("btgoep:")) {
			return sendObex();
		} else {
			return sendSerial();
		}
	}
	
	
	private boolean sendObex() {
		Connection conn = null;
		ClientSession session = null;
		Operation op = null;
		boolean connected = false;
		try {
			conn = Connector.open(url);
			session = (ClientSession) conn;
			// connected is set only after connect succeeds, so disconnect is sent only to an open
			// session.
			session.connect(null);
			connected = true;
			
			HeaderSet headers = session.createHeaderSet();
			headers.setHeader(HeaderSet.NAME, selection);
			op = session.put(headers);
			// an empty body: closing the output ends the PUT
			op.openOutputStream().close();
			// Only an OK response counts as the key being taken.
			return op.getResponseCode() == ResponseCodes.OBEX_HTTP_OK;
		} catch (Throwable t) {
			return false;
		} finally {
			// Closed in reverse order of opening; each close failure is ignored so the later
			// closes still run.
			if (op != null) {
				try {
					op.close();
				} catch (Throwable t) { }
			}
			if (connected) {
				try {
					session.disconnect(null);
				} catch (Throwable t) { }
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) { }
			}
		}
	}
	
	
	private boolean sendSerial() {
		StreamConnection conn = null;
		OutputStream out = null;
		try {
			conn = (StreamConnection) Connector.open(url);
			out = conn.openOutputStream();
			// getBytes uses the platform's default encoding.
			out.write(selection.getBytes());
			out.flush();
			// The serial path reads no answer; true means only that the bytes were written.
			return true;
		} catch (Throwable t) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable t) { }
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) { }
			}
		}
	}
	
}
