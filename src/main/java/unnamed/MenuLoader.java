/*
 * Loads compressed data files and turns their nodes into strings, menus, text blocks, map layers
 * and download lists. Every lookup goes through resolveNode, which picks the file for the current
 * language or the global file and walks a dotted key down from its root. loadData reads,
 * unscrambles, decompresses and parses each file. It keeps three cache slots: the main file, the
 * current-language file and one other path. loadConfig fills the language tables and menu titles,
 * and buildLanguageOrder then ranks the languages. removeStrings strips text children from nodes
 * in place, so the cached trees change for later callers.
 */
package unnamed;

import java.io.IOException;

public final class MenuLoader {
	/**
	 * Resolved during class initialization, before languageCodes gets its value. This works
	 * because a global lookup never reads languageCodes, so any per-language lookup here would
	 * fail. The cache fields below have no initializers, so what loadData stores at this point is
	 * kept.
	 */
	public static final String emptyIcon = resolveString("img.icons.empty", "", true);

	public static String[] languageCodes = {"es"};
	public static String[] languageNames = {""};
	public static int languageIndex = 0;
	/**
	 * Current language first, then the others in ascending order. Built by buildLanguageOrder.
	 */
	public static int[] languageOrder;

	private static String[] menuTitles;
	private static DataFile mainData;
	private static DataFile langData;
	/**
	 * Single slot for any file other than the two main files; a new path replaces the one held
	 * before.
	 */
	private static DataFile cachedData;
	private static String cachedPath;
	/**
	 * Language index the langData slot was loaded for. A langData hit needs this to equal
	 * languageIndex, so switching language forces a reload.
	 */
	private static int cachedLang;

	/**
	 * Synchronized so that threads share the cache slots one at a time. The same path always
	 * returns the same parsed DataFile until a slot is replaced.
	 */
	private static synchronized DataFile loadData(String s) throws IOException {
		DataFile f = null;

		if (s.equals(cachedPath)) {
			f = cachedData;
		} else
		if (s.equals("/data/main.data")) {
			if (mainData != null) f = mainData;
		} else
		if (s.equals("/data/main." + languageCodes[languageIndex] + "." + "data") &&
		    languageIndex == cachedLang) {
			if (langData != null) f = langData;
		}

		// On a miss the resource bytes are unscrambled by shiftBytes, decompressed, and read as
		// ISO-8859-1 text, in that order.
		if (f == null) {
			f = new DataFile();
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream
				(Decompressor.decompress(shiftBytes(ImageScaler.readResource(s))));
			java.io.InputStreamReader isr = new java.io.InputStreamReader(bais, "iso-8859-1");

			f.load(new DataReader(isr));

			// The slot is chosen by path. Only the language slot records the language index it was
			// built for.
			if (s.equals("/data/main.data")) {
				mainData = f;
			} else if (s.equals("/data/main." + languageCodes[languageIndex] + "." + "data")) {
				langData = f;
				cachedLang = languageIndex;
			} else {
				cachedData = f;
				cachedPath = s;
			}

			// If closing fails, a garbage collection is requested and the parsed file is still
			// returned.
			try {
				isr.close();
				bais.close();
			} catch (IOException ignore) {
				java.lang.Runtime.getRuntime().gc(); 
			}
		}

		return f;
	}

	/**
	 * If reading fails, the language and menu arrays keep their earlier values. buildLanguageOrder
	 * runs in either case.
	 */
	public static void loadConfig() {
		try {
			DataFile f = loadData("/data/main.data");
			DataNode mainNode = f.findRoot("main");
			DataNodeList languages = removeStrings(mainNode.findElement("languages"));
			languageCodes = new String[languages.getChildCount()];
			languageNames = new String[languages.getChildCount()];

			for (int i = 0; i < languageCodes.length; i++) {
				languageCodes[i] = languages.getElement(i).getAttribute("code").getValue();
				languageNames[i] = languages.getElement(i).getText();
			}
			// The index comes from ImageScaler and is used as given, with no range check against
			// languageCodes here.
			languageIndex = ImageScaler.getLanguageIndex();

			DataNodeList menu = removeStrings(mainNode.findElement("menu"));
			menuTitles = new String[menu.getChildCount()];

			for (int i = 0; i < menuTitles.length; i++) {
				menuTitles[i] = menu.getElement(i).getText();
			}
		} catch (IOException ignore) {
		}
		buildLanguageOrder();
	}

	/**
	 * Mutates the node it is given and returns that same node; null comes back as null. The i--
	 * makes the loop check again the child that shifts into the removed slot: [text, A, text]
	 * becomes [A].
	 */
	private static DataNode removeStrings(DataNode node) {
		if (node == null) return node;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof String) {
				node.removeChild(i--);
			}
		}

		return node;
	}

	/**
	 * The array is created only on the first call, sized by languageCodes at that time, and it
	 * needs at least one entry. Example: four languages with languageIndex 2 give [2, 0, 1, 3].
	 */
	public static void buildLanguageOrder() {
		if (languageOrder == null) {
			languageOrder = new int[languageCodes.length];
		}

		languageOrder[0] = languageIndex;

		for (int i = 1; i < languageOrder.length; i++) {
			if (languageIndex < i) {
				languageOrder[i] = i;
			} else {
				languageOrder[i] = i - 1;
			}
		}
	}

	public static String getString(String key) {
		return resolveString(key, "", false);
	}

	public static String getGlobalString(String key) {
		return resolveString(key, "", true);
	}

	public static String getStringIn(String key, String attribute) {
		return resolveString(key, attribute, false);
	}

	/**
	 * When attribute is not blank, the node's attribute of that name is returned, otherwise the
	 * node's text. resolveNode is always called with an empty filename here.
	 */
	private static String resolveString(String key, String attribute, boolean global) {
		String result = "";
		DataNode node = resolveNode(key, "", global);

		if (node != null) {
			if (attribute != null && !attribute.trim().equals("")) {
				result = node.getAttribute(attribute).getValue();
			} else {
				result = node.getText();
			}
		}

		return result;
	}

	/**
	 * With an empty filename it reads the main file and starts at its "main" root. Otherwise it
	 * reads "/data/<filename>[.<code>].data" and starts at that file's root. On IOException the
	 * result is the fresh empty DataNode.
	 */
	private static DataNode resolveNode(String key, String filename, boolean global) {
		DataNode result = new DataNode();

		try {
			DataFile f;

			if (filename == null || filename.trim().equals("")) {
				f = loadData("/data/main" + (global?"":"." + languageCodes[languageIndex]) + "." + "data");
			} else {
				f = loadData("/data/" + filename + (global?"":"." + languageCodes[languageIndex]) + "." + "data");
			}

			if (filename == null || filename.trim().equals("")) {
				result = f.findRoot("main");
			} else {
				result = f.getRoot();
			}

			// A key equal to the root's name returns the root itself. Otherwise each dot-separated
			// part goes one level down: "a.b" finds child "a", then its child "b".
			if (!result.getName().equals(key)) {
				do {
					String path;

					if (key.indexOf(".") != -1) {
						path = key.substring(0, key.indexOf("."));
						key = key.substring(key.indexOf(".") + 1);
					} else {
						path = key;
						key = "";
					}

					result = result.findElement(path);
				} while (!key.equals(""));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static Section getMenu(String key) {
		return loadMenu(key, false);
	}

	public static Section getGlobalMenu(String key) {
		return loadMenu(key, true);
	}

	/**
	 * Each child, after text children are removed, becomes one Item. A missing or blank icon falls
	 * back to emptyIcon, and newlines in titles become spaces.
	 */
	private static Section loadMenu(String key, boolean global) {
		DataNode mainNode = removeStrings(resolveNode(key, "", global));

		Section s = new Section();
		if (mainNode.getAttribute("titulo") != null) {
			s.setName(mainNode.getAttribute("titulo").getValue());
		}

		if (mainNode.getAttribute("icon") != null && !mainNode.getAttribute("icon").getValue().trim().equals("")) {
			mainNode.getAttribute("icon");// the menu icon is read but not used
		}

		s.setItems(new Item[mainNode.getChildCount()]);

		for (int i = 0; i < mainNode.getChildCount(); i++) {
			s.setItem(new Item(), i);

			if (mainNode.getElement(i).getAttribute("nombre") != null) {
				s.getItem(i).setName(mainNode.getElement(i).getAttribute("nombre").getValue());
			}

			if (mainNode.getElement(i).getAttribute("titulo") != null) {
				s.getItem(i).setTitle(stripNewlines(mainNode.getElement(i).getAttribute("titulo").getValue()));
			}

			if (mainNode.getElement(i).getAttribute("icon") != null && !mainNode.getElement(i).getAttribute("icon").getValue().trim().equals("")) {
				s.getItem(i).setIcon(mainNode.getElement(i).getAttribute("icon").getValue());
			} else {
				s.getItem(i).setIcon(emptyIcon);
			}

			if (mainNode.getElement(i).getAttribute("cmd") != null) {
				s.getItem(i).setCommand(mainNode.getElement(i).getAttribute("cmd").getValue());
			}
		}

		return s;
	}

	/**
	 * Works like loadMenu but reads the "menu" node of the given menu file. It skips
	 * "ubicacion" entries that have no "texto" elements, then trims the item array to the number
	 * kept.
	 */
	public static Section getMenuFiltered(String filename) {
		DataNode mainNode = removeStrings(resolveNode("menu", filename, false));

		Section s = new Section();

		if (mainNode.getAttribute("titulo") != null) {
			s.setName(mainNode.getAttribute("titulo").getValue());
		}

		if (mainNode.getAttribute("icon") != null && !mainNode.getAttribute("icon").getValue().trim().equals("")) {
			mainNode.getAttribute("icon");// the menu icon is read but not used
		}

		s.setItems(new Item[mainNode.getChildCount()]);
		
		// Number of items kept so far. Kept items fill the array from the front, so the array may
		// end up with fewer items than children.
		int actual = 0;

		for (int i = 0; i < mainNode.getChildCount(); i++) {
			String cmd = "";
			if (mainNode.getElement(i).getAttribute("cmd") != null) {
				cmd = mainNode.getElement(i).getAttribute("cmd").getValue();
			}
            
			if (cmd.equals("ubicacion")) {
				if (removeStrings(mainNode.getElement(i).findElement("texto")).getChildCount() == 0)
					continue;
			}
            
			s.setItem(new Item(), actual++);
			// Each item records the child position it came from. If child 1 of four is skipped,
			// the items carry indexes 0, 2 and 3, and the array is cut from 4 to 3.
			s.getItem(actual - 1).setIndex(i);

			if (mainNode.getElement(i).getAttribute("nombre") != null) {
				s.getItem(actual - 1).setName(mainNode.getElement(i).getAttribute("nombre").getValue());
			}

			if (mainNode.getElement(i).getAttribute("titulo") != null) {
				s.getItem(actual - 1).setTitle(stripNewlines(mainNode.getElement(i).getAttribute("titulo").getValue()));
			}

			if (mainNode.getElement(i).getAttribute("icon") != null && !mainNode.getElement(i).getAttribute("icon").getValue().trim().equals("")) {
				s.getItem(actual - 1).setIcon(mainNode.getElement(i).getAttribute("icon").getValue());
			} else {
				s.getItem(actual - 1).setIcon(emptyIcon);
			}

			if (mainNode.getElement(i).getAttribute("cmd") != null) {
				s.getItem(actual - 1).setCommand(mainNode.getElement(i).getAttribute("cmd").getValue());
			}
		}
        
		if (actual < mainNode.getChildCount()) {
			Item[] t = new Item[actual];
			for(int i = 0; i < t.length; i++) {
				t[i] = s.getItem(i);
			}
			
			s.setItems(t);
		}

		return s;
	}

	/**
	 * Finds item i of the node at key, then goes down subpath the same dotted way resolveNode
	 * does, and returns that node's text. An i beyond the child count gives "".
	 */
	public static String getItemString(String key, int i, String subpath) {
		String path = "";
		String res = "";

		DataNodeList menu = removeStrings(resolveNode(key, "", false));

		if (i < menu.getChildCount()) {
			DataNode it = menu.getElement(i);

			if (it != null) {
				String p = subpath;
				while (p != null && !p.trim().equals("")) {
					p = p.trim();
					if (p.indexOf(".") != -1) {
						String node = p.substring(0, p.indexOf("."));
						p = p.substring(p.indexOf(".") + 1);
						it = it.findElement(node);
					} else {
						it = it.findElement(p);
						p = "";
					}
				}

				if (path == null || path.trim().equals("") || it.getAttribute(path) == null) {
					res = it.getText();
				} else {
					res = it.getAttribute(path).getValue();
				}
			}
		}

		return res;
	}

	/**
	 * Same walk as getItemString, but item i comes from the "menu" node of the named file for the
	 * current language.
	 */
	public static String getMenuItemString(String key, int i, String subpath) {
		String path = "";
		String res = "";

		DataNodeList menu = removeStrings(resolveNode("menu", key, false));
        
		if (i < menu.getChildCount()) {
			DataNode it = menu.getElement(i);

			if (it != null) {
				String p = subpath;
				while (p != null && !p.trim().equals("")) {
					p = p.trim();
					if (p.indexOf(".") != -1) {
						String node = p.substring(0, p.indexOf("."));
						p = p.substring(p.indexOf(".") + 1);
						it = it.findElement(node);
					} else {
						it = it.findElement(p);
						p = "";
					}
				}

				if (path == null || path.trim().equals("") || it.getAttribute(path) == null) {
					res = it.getText();
				} else {
					res = it.getAttribute(path).getValue();
				}
			}
		}

		return res;
	}

	/**
	 * Title becomes the block's text and each "texto" child becomes a segment. Coordinates are
	 * optional: a parse failure is swallowed, so x="12", y="a" sets X and leaves Y unset.
	 */
	public static TextBlock loadPoint(String key, int i) {
		TextBlock t = new TextBlock();

		DataNodeList menu = removeStrings(resolveNode(key, "", false));
		if (i < menu.getChildCount()) {
			DataNode point = menu.getElement(i);
			if (point.getAttribute("titulo") != null) {
				t.setText(stripNewlines(point.getAttribute("titulo").getValue()));
			}

			t = addTexts(removeStrings(point.findElement("texto")), t);

			try {
				DataNode coordenadas = menu.getElement(i).findElement("coordenadas");
				if(coordenadas != null) {       	
					if (coordenadas.getAttribute("x") != null) {
						t.setX(Integer.parseInt(coordenadas.getAttribute("x").getValue()));
					}
					if (coordenadas.getAttribute("y") != null) {
						t.setY(Integer.parseInt(coordenadas.getAttribute("y").getValue()));
					}
				}
			} catch(java.lang.RuntimeException ignore) {
			}
		}

		return t;
	}

	/**
	 * Same as loadPoint, but reads item i of the "menu" node in the named file.
	 */
	public static TextBlock loadMenuPoint(String key, int i) {
		TextBlock t = new TextBlock();

		DataNodeList menu = removeStrings(resolveNode("menu", key, false));
		if (i < menu.getChildCount()) {
			DataNode point = menu.getElement(i);
			if (point.getAttribute("titulo") != null) {
				t.setText(stripNewlines(point.getAttribute("titulo").getValue()));
			}

			t = addTexts(removeStrings(point.findElement("texto")), t);

			try {
				DataNode coordenadas = menu.getElement(i).findElement("coordenadas");
				if(coordenadas != null) {       	
					if (coordenadas.getAttribute("x") != null) {
						t.setX(Integer.parseInt(coordenadas.getAttribute("x").getValue()));
					}
					if (coordenadas.getAttribute("y") != null) {
						t.setY(Integer.parseInt(coordenadas.getAttribute("y").getValue()));
					}
				}
			} catch(java.lang.RuntimeException ignore) {
			}
		}

		return t;
	}

	/**
	 * Appends one Segment for each child of node, in order. A missing "tipo" or "valor" attribute
	 * is stored as "".
	 */
	private static TextBlock addTexts(DataNode node, TextBlock t) {
		for (int i = 0; i < node.getChildCount(); i++) {
			Segment segment = new Segment();
			segment.setText(node.getElement(i).getText());

			if (node.getElement(i).getAttribute("tipo") != null) {
				segment.setType(node.getElement(i).getAttribute("tipo").getValue());
			} else {
				segment.setType("");
			}

			if (node.getElement(i).getAttribute("valor") != null) {
				segment.setValue(node.getElement(i).getAttribute("valor").getValue());
			} else {
				segment.setValue("");
			}

			t.addEntry(segment);
		}

		return t;
	}

	/**
	 * Each child of the global "capas" node names a file. That file's "menu" node supplies the
	 * locations and title, while the layer node supplies the name and the two icon texts.
	 */
	public static MapInfo[] getLayers() {
		MapInfo[] result = new MapInfo[0];
		DataNodeList layers = removeStrings(resolveNode("capas", "", true));

		if (layers.getChildCount() > 0) {
			result = new MapInfo[layers.getChildCount()];

			for (int i = 0; i < layers.getChildCount(); i++) {
				DataNode node = layers.getElement(i);
				String name = node.getAttribute("nombre").getValue();

				DataNode menu = removeStrings(resolveNode("menu", name, false));
				result[i] = new MapInfo(getLocations(menu),
				                        menu.getAttribute("titulo").getValue(),
				                        node.getAttribute("nombre").getValue(),
				                        node.findElement("icon_map").getText(),
				                        node.findElement("icon_list").getText());
			}
		}

		return result;
	}

	/**
	 * Only children whose cmd is "ubicacion" become locations. Each keeps its child position and
	 * whether it has any "texto" entries.
	 */
	private static MapLocation[] getLocations(DataNode menu) {
		MapLocation[] result = new MapLocation[0];

		if (menu.getChildCount() > 0) {
			result = new MapLocation[menu.getChildCount()];
			int actual = 0;

			for (int i = 0; i < menu.getChildCount(); i++) {
				DataNode node = menu.getElement(i);
				if (node.getAttribute("cmd") != null && node.getAttribute("cmd").getValue().equals("ubicacion")) {
					DataNode coordenadas = node.findElement("coordenadas");
					// Stored at child position i rather than at actual, which leaves null gaps.
					// The compaction below removes them and keeps the order: [L0, null, L2]
					// becomes [L0, L2].
					result[i] = new MapLocation(Integer.parseInt(coordenadas.getAttribute("x").getValue()),
					                            Integer.parseInt(coordenadas.getAttribute("y").getValue()),
					                            i,
					                            node.getAttribute("titulo").getValue(),
					                            removeStrings(node.findElement("texto")).getChildCount() > 0);
					actual++;
				}
			}

			if (actual < result.length) {
				MapLocation[] temp = new MapLocation[actual];
				int index = 0;

				for (int i = 0; i < result.length; i++) {
					if (result[i] != null) {
						temp[index++] = result[i];
					}
				}

				result = temp;
			}
		}

		return result;
	}

	/**
	 * Returns the text of each child of item number "item" in the file's "menu" node. An item
	 * index beyond the count gives an empty array.
	 */
	public static String[] getMenuOptions(String key, int item) {
		String[] s = new String[0];
		DataNodeList menu = removeStrings(resolveNode("menu", key, false));
		if (item < menu.getChildCount()) {
			DataNodeList opcionesBusqueda = removeStrings(menu.getElement(item));
			s = new String[opcionesBusqueda.getChildCount()];

			for (int i = 0; i < opcionesBusqueda.getChildCount(); i++) {
				s[i] = opcionesBusqueda.getElement(i).getText();
			}
		}

		return s;
	}

	/**
	 * Row 0 holds each child's text and row 1 its "valor" attribute, one column per child; three
	 * children give a 2×3 array.
	 */
	public static String[][] getDownloads(String menuName) {
		DataNodeList menu = removeStrings(resolveNode("descargas", menuName, false));

		String[][] result = new String[2][menu.getChildCount()];

		for (int i = 0; i < menu.getChildCount(); i++) {
			DataNode node = menu.getElement(i);

			result[0][i] = node.getText();
			result[1][i] = node.getAttribute("valor").getValue();
		}

		return result;
	}

	/**
	 * "\n" becomes a space and "\r" is dropped, so "\r\n" turns into one space; null gives "".
	 */
	private static String stripNewlines(String text) {
		StringBuffer sb = new StringBuffer("");

		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) == '\n') {
					sb.append(' ');
				} else if (text.charAt(i) == '\r') {
					;
				} else {
					sb.append(text.charAt(i));
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Changes the array in place and needs at least five bytes. Even positions go up by one and
	 * wrap 127 to -128, odd positions go down by one and wrap -128 to 127: a 10 at index 0 becomes
	 * 11, a 10 at index 1 becomes 9.
	 */
	private static byte[] shiftBytes(byte[] n) {
		for (int i = 0; i < 5; i++) {
			// Only the first 5 bytes are shifted
			boolean odd = (i % 2) == 1;

			if (odd) {
				if (n[i] == -128) n[i] = 127;
				else n[i]--;
			} else {
				if (n[i] == 127) n[i] = -128;
				else n[i]++;
			}
		}
		return n;
	}
}
