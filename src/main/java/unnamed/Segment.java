package unnamed;

import javax.microedition.lcdui.Image;

public final class Segment {

	private int type = -1;
	private String text = "";
	private String value = "";
	private boolean prepared = false;
	
	private String[] lines = new String[]{};
	private Image image = null;


	public final int getType() {
		return this.type;
	}
	
	
	/**
	 * Unknown or null names leave the type at -1; matching ignores case and surrounding spaces, so
	 * " Bold " gives 1.
	 */
	public final void setType(String type) {
		this.type = -1;
		
		// tipo de segmento: null = -1, vacío = 0, bold = 1, tel = 2, url = 3, img = 4

		if (type!=null) {
			if (type.trim().equalsIgnoreCase("null")) { this.type = -1; return; }
			if (type.trim().equalsIgnoreCase("")) { this.type = 0; return; }
			if (type.trim().equalsIgnoreCase("bold")) { this.type = 1; return; }
			if (type.trim().equalsIgnoreCase("tel")) { this.type = 2; return; }
			if (type.trim().equalsIgnoreCase("url")) { this.type = 3; return; }
			if (type.trim().equalsIgnoreCase("img")) { this.type = 4; return; }
		}
	}


	public final String getText() {
		return this.text;
	}
	

	public final void setText(String text) {
		// Throws on null text; e.g. "a\r\nb\n\n" becomes "a\nb".
		if (text.endsWith("\n") || text.indexOf("\r")!=-1) {
			// Quitamos todos los saltos de línea del final
			StringBuffer sb1 = new StringBuffer(text);
			
			while (sb1.length() > 0 && sb1.charAt(sb1.length()-1)=='\n') {
				sb1.deleteCharAt(sb1.length()-1);
			}
			
			// buscamos el carácter de retorno de carro y lo quitamos
			if (text.indexOf("\r")!=-1) {
				for (int i=0; i<sb1.length(); i++) {
					if (sb1.charAt(i)=='\r') {
						// The decrement re-checks the index after removal, so consecutive '\r'
						// characters are all removed.
						sb1.deleteCharAt(i--);
					}
				}
			}
			
			text = sb1.toString();
		}
		
		this.text = text;
	}


	public final String getValue()
	{
		return this.value;
	}


	public final void setValue(String value)
	{
		this.value = value;
	}
	
	
	public final boolean isPrepared()
	{
		return this.prepared;
	}

	/**
	 * The argument is ignored; any call sets prepared to true.
	 */
	public final void setPrepared(boolean prepared)
	{
		this.prepared = true;
	}
	

	public final String[] getLines() {
		return this.lines;
	}
	
	// añadir una línea
	public final void addLine(String line) {
		// Null lines are ignored; each add copies the whole array.
		if (line!=null) {
			String[] stringArray = new String[this.lines.length+1];
			for (int i=0; i< this.lines.length; ++i) {
				stringArray[i] = this.lines[i];
			}
			
			stringArray[stringArray.length-1] = line;
			this.lines = stringArray;
		}
	}
	

	public final Image getImage() {
		return this.image;
	}
	

	public final void setImage(Image image) {
		this.image = image;
	}

}
