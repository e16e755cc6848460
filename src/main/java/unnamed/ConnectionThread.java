package unnamed;

import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Tries up to three Bluetooth connections on randomly chosen addresses, first with OBEX and then,
 * if those failed quickly, with the serial port profile; messages[0], [1], [2] are the success,
 * failure and progress texts.
 */
public final class ConnectionThread extends Thread {
	
	private MIDlet midlet;
	private Displayable screen;
	
	private String selection;
	private String[] messages;
	private String[] addresses = new String[]{};
	private String obexPrefix = "btgoep://";
	private String sppPrefix = "btspp://";
	private String connectionSuffix = ":3;authenticate=false;encrypt=false;master=false";

	private int addressIndex = 0;
	
	/**
	 * Shared by all menus to decide whether a new connection may start; it starts true, so before
	 * any thread ends the menus rely on the countdown alone.
	 */
	public static boolean active = true;
	
	private long firstAttemptTime, lastAttemptTime;
	

	public ConnectionThread(MIDlet midlet, Displayable screen, String selection, String[] messages) {
		this.midlet = midlet;
		this.screen = screen;
		this.selection = selection;
		this.messages = messages;
		this.addresses = LanguageSelector.getServerAddresses();
	}
	
	
	public final void run() {
		active = true;
		boolean result = tryConnect(selection, true);
		
		// Si los intentos OBEX terminaron en menos de 5 segundos, se prueba con el perfil serie
		if (result == false && (firstAttemptTime+5000) > lastAttemptTime) {
			result = tryConnect(selection, false);
		}
		
		if (result == true)  {
			active = true;
			showAlert(messages[0], AlertType.CONFIRMATION);
		} else {
			showAlert(messages[1], AlertType.ERROR);
			active = false;
		}
	}
	
	
	private void showAlert(String message, AlertType type) {
		Alert alert = new Alert("", message, null, type);
		// no timeout
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(alert, screen);
	}
	
	
	private boolean tryConnect(String selection, boolean obexTest) {
		showAlert(messages[2], AlertType.CONFIRMATION);
		boolean result = false;
		
		for (int i=0; i<3; i++) {
			// Elegimos una dirección cualquiera del array de direcciones
			addressIndex = new Random().nextInt(addresses.length);
			// stringBuffer connection url
			StringBuffer url = new StringBuffer();
			// si prueba obex el prefijo será obexPrefix
			url.append(obexTest==true ? obexPrefix : sppPrefix);
			url.append(addresses[addressIndex]);
			url.append(connectionSuffix);
		
			// Do the job in bluetooth
			ConnectAttempt conn = new ConnectAttempt(selection, url.toString());
			result = conn.connect();
			
			// firstAttemptTime is taken after the first connect returns, so the 5 second window
			// excludes the first attempt's own duration.
			if (i==0) {
				firstAttemptTime = new Date().getTime();
			}
			
			if (result == true) {
				break;
			}
		}
		
		lastAttemptTime = new Date().getTime();
			
		return result;
	}
	
	
}
