/*
 * Central static helper for the designer's desktop UI: it shows Swing file, folder and color
 * dialogs, remembers the last folder per file type and a short recent-files list in user
 * Preferences, and translates UI strings. The integer type constants index the parallel folders,
 * extensions and filters arrays, so every chooser method looks up its filter, start folder and
 * default extension from the same slot. Translation loads lazily on the first _translate call,
 * which happens inside the first static block, before the saved folders and recent files are
 * restored. After each approved dialog or recent-file change, saveProperties writes the whole
 * state back.
 */
package org.dramerix.watchfacedesigner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.dramerix.watchfacedesigner.properties.ApplicationMode;

public class ApplicationInfo
{
	public final static String version = "0.13.0";
	public final static int internalVersion = 38;
	public final static String buildDate = "2018/09/08";
	
	/**
	 * Type codes double as indices into folders, extensions and filters, which all have eight
	 * slots; a new type needs an entry in all three and a value below their length.
	 */
	public final static int WFD = 0;
	public final static int IMAGE = 1;
	public final static int CLOCKSKIN = 2;
	public final static int PREVIEW_TEMPLATE = 3;
	public final static int PREVIEW_IMAGE = 4;
	public final static int WATCHMAKER = 5;
    public final static int ANIMATED_IMAGE = 6;
	public final static int COMPONENT = 7;
	
	public static File lastFolder;
	public static String donators[] = {"Supporter Alpha", "Supporter Bravo", "Supporter Charlie", "Supporter Delta", "Supporter Echo", "Supporter Foxtrot", "Supporter Golf", "Supporter Hotel", "Supporter India", "Supporter Juliett", "Supporter Kilo", "Supporter Lima", "Supporter Mike"};
	
	/**
	 * Last directory used per type, filled by restoreProperties and stored under keys "folder0" to
	 * "folder7".
	 */
	private static File folders[] = new File[8];

	/**
	 * Default extension appended on save when the chosen name lacks it; an empty entry means
	 * nothing is appended, because endsWith("") is always true.
	 */
	private static String extensions[] = {
		".xml",
		".png",
		"",
		".watchpreview",
		".png",
		"",
		".gif",
		".xml"
	};
	/**
	 * Slots left null (CLOCKSKIN, WATCHMAKER) get no filter; the save and folder choosers check
	 * for null before adding one.
	 */
	private static FileFilter filters[] = new FileFilter[8];

	/**
	 * One shared chooser, so each chooseColor call starts from the last color picked unless a
	 * value is passed.
	 */
	private static JColorChooser jcc = new JColorChooser();
	private static ColorHistoryChooserPanel colorHistoryChooserPanel;

	private static List<String> missingFonts = new ArrayList();

	private static Set<ApplicationMode> currentMode = new HashSet<>();
	
	private static final BufferedImage EMPTY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	
	private static ResourceBundle bundle = null;
	private static Properties properties = null;
	
	/**
	 * Five slots, most recent first, with null entries only after the filled ones;
	 * getNumRecentFiles relies on that packing.
	 */
	private static String[] recentFiles = {null, null, null, null, null};

	static
	{
		// Calling _translate here triggers the one-time loading of translations and the
		// unknown-key list, so those are ready before anything else uses them.
		filters[WFD] = new FileNameExtensionFilter(_translate("WATCHFACE DESIGNER FILES"), "xml");
		filters[IMAGE] = new FileNameExtensionFilter(_translate("IMAGE FILES"), "png", "jpg", "jpeg");
		filters[PREVIEW_TEMPLATE] = new FileNameExtensionFilter(_translate("WATCH PREVIEW TEMPLATES"), "watchpreview");
		filters[PREVIEW_IMAGE] = new FileNameExtensionFilter(_translate("IMAGE FILES"), "png", "jpg", "jpeg");
		filters[ANIMATED_IMAGE] = new FileNameExtensionFilter(_translate("GIF FILES"), "gif");
        filters[COMPONENT] = new FileNameExtensionFilter(_translate("WATCHFACE_COMPONENTS"), "xml");

        // Runs after the folders and recentFiles initializers, since static initializers run in
        // textual order.
        restoreProperties();
	}

	static
	{
		colorHistoryChooserPanel = new ColorHistoryChooserPanel();
		jcc.addChooserPanel(colorHistoryChooserPanel);
		
		// Default mode until setApplicationMode replaces the set.
		currentMode.add(ApplicationMode.ClockSkin);
	}

	
	/**
	 * Returns the chosen file or null on cancel; only an approved choice updates and persists the
	 * remembered folder for this type.
	 */
	public static File chooseFileToOpen(Component parent, int type, File selectedFile)
	{
		File folder = folders[type];
		JFileChooser jfc = new JFileChooser();
		jfc.setAcceptAllFileFilterUsed(false);
		jfc.addChoosableFileFilter(filters[type]);
		
		// Image types get a 255-pixel preview pane that rescales on every selection change;
		// scaleImage returns null for folders or non-images, which clears the preview.
		if ( type == IMAGE || type == PREVIEW_IMAGE )
		{
			int size = 250;
			JLabel preview = new JLabel();

			preview.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			Dimension previewSize = new Dimension(size + 5, size + 5);
			preview.setMinimumSize(previewSize);
			preview.setMaximumSize(previewSize);
			preview.setPreferredSize(previewSize);

			jfc.setAccessory(preview);
			
			jfc.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, (PropertyChangeEvent event) ->
			{
				preview.setIcon(scaleImage((File) event.getNewValue(), size, size));
			});
		}
		
		if ( folder != null )
		{
			jfc.setCurrentDirectory(folder);
		}
		if ( selectedFile != null )
		{
			jfc.setSelectedFile(selectedFile);
		}
		if ( jfc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION )
		{
			folders[type] = jfc.getCurrentDirectory();
			saveProperties();

			return jfc.getSelectedFile();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Same flow as chooseFileToOpen but with multi-selection, returning every chosen file.
	 */
	public static File[] chooseFilesToOpen(Component parent, int type, File selectedFile)
	{
		File folder = folders[type];
		JFileChooser jfc = new JFileChooser();
		jfc.setAcceptAllFileFilterUsed(false);
		jfc.addChoosableFileFilter(filters[type]);
		jfc.setMultiSelectionEnabled(true);
		
		if ( type == IMAGE || type == PREVIEW_IMAGE )
		{
			int size = 250;
			JLabel preview = new JLabel();

			preview.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			Dimension previewSize = new Dimension(size + 5, size + 5);
			preview.setMinimumSize(previewSize);
			preview.setMaximumSize(previewSize);
			preview.setPreferredSize(previewSize);

			jfc.setAccessory(preview);
			
			jfc.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, (PropertyChangeEvent event) ->
			{
				preview.setIcon(scaleImage((File) event.getNewValue(), size, size));
			});
		}
		
		if ( folder != null )
		{
			jfc.setCurrentDirectory(folder);
		}
		if ( selectedFile != null )
		{
			jfc.setSelectedFile(selectedFile);
		}
		if ( jfc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION )
		{
			folders[type] = jfc.getCurrentDirectory();
			saveProperties();

			return jfc.getSelectedFiles();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Unlike the open dialogs, a type without a filter still opens, with the all-files filter left
	 * on.
	 */
	public static File chooseFileToSave(Component parent, int type, File selectedFile)
	{
		File folder = folders[type];
		JFileChooser jfc = new JFileChooser();
		
		if ( filters[type] != null )
		{
			jfc.setAcceptAllFileFilterUsed(false);
			jfc.addChoosableFileFilter(filters[type]);
		}

		if ( folder != null )
		{
			jfc.setCurrentDirectory(folder);
		}
		if ( selectedFile != null )
		{
			jfc.setSelectedFile(selectedFile);
		}
		if (jfc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
		{
			folders[type] = jfc.getCurrentDirectory();

			File file = jfc.getSelectedFile();

			// The extension is added only for new files whose name ends in neither the lowercase
			// nor the uppercase form: "face" becomes "face.xml", while "FACE.XML" or an existing
			// file is left as typed.
			if ( !file.exists() &&
				!file.getName().endsWith(extensions[type].toLowerCase()) &&
				!file.getName().endsWith(extensions[type].toUpperCase()))
			{
				file = new File(file.getAbsolutePath() + extensions[type]);
			}

			folders[type] = jfc.getCurrentDirectory();
			saveProperties();

			return file;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Proposes a folder named after the given file with its extension cut off, e.g. "/w/face.xml"
	 * suggests "/w/face".
	 */
	public static File chooseFolderToSave(Component parent, int type, File filename)
	{
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		boolean created = false;
		
		if ( filename != null )
		{
			filename = new File(filename.getAbsolutePath().substring(0, filename.getAbsolutePath().lastIndexOf('.')));

			// The suggested folder is created up front so the chooser can preselect it; created
			// records that this call made it, so a cancel removes it again.
			if ( !filename.exists() && filename.mkdir() )
			{
				created = true;
			}
		}
		
		if ( filters[type] != null )
		{
			jfc.setAcceptAllFileFilterUsed(false);
			jfc.addChoosableFileFilter(filters[type]);
		}

		File folder = folders[type];

		if ( folder != null )
		{
			jfc.setCurrentDirectory(folder);
		}
		if ( filename != null )
		{
			jfc.setSelectedFile(filename);
		}

		if ( jfc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION )
		{
			File selectedDir = jfc.getSelectedFile();
			// A typed name that does not exist yet is created, including missing parent folders.
			if ( !selectedDir.exists() )
			{
				selectedDir.mkdirs();
			}

			folders[type] = jfc.getCurrentDirectory();
			saveProperties();

			return selectedDir;
		}
		else
		{
			// Only a folder made by this call is deleted; a pre-existing one is left untouched.
			if ( created )
			{
				filename.delete();
			}

			return null;
		}
	}

	public static File chooseFolderToOpen(Component parent, int type)
	{
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		boolean created = false;
		
		if ( filters[type] != null )
		{
			jfc.setAcceptAllFileFilterUsed(false);
			jfc.addChoosableFileFilter(filters[type]);
		}

		File folder = folders[type];

		if ( folder != null )
		{
			jfc.setCurrentDirectory(folder);
		}
		
		if ( jfc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION )
		{
			File selectedDir = jfc.getSelectedFile();

			folders[type] = jfc.getCurrentDirectory();
			saveProperties();

			return selectedDir;
		}
		else
		{
			return null;
		}
	}


	public static File getDefaultFolder(int type)
	{
		return folders[type];
	}

	/**
	 * Set by the dialog's OK listener and cleared by its Cancel listener; chooseColor reads it
	 * once the modal dialog closes.
	 */
	private static boolean colorSelected = false;
	
	public static Color chooseColor(JComponent parent, Color value)
	{
		if ( value != null )
		{
			jcc.setColor(value);
		}
		
		// The dialog is modal, so setVisible below blocks until the user closes it.
		JDialog dialog = JColorChooser.createDialog(parent, _translate("CHOOSE COLOR"), true, jcc, (ActionEvent e) ->
		{
			colorSelected = true;
		}, (ActionEvent e) ->
		{
			colorSelected = false;
		});
		
		// Reset before showing so that closing the window without either button counts as a
		// cancel.
		colorSelected = false;
		
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);

		if ( colorSelected )
		{
			// Only confirmed colors enter the history panel.
			colorHistoryChooserPanel.addRecentColor(jcc.getColor());
			return jcc.getColor();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Null values are written as empty strings, which restoreProperties maps back to null; flush
	 * pushes the values to the backing store and failures are only logged.
	 */
	private static void saveProperties()
	{
		Preferences prefs = Preferences.userNodeForPackage(ApplicationInfo.class);
		
		prefs.put("lastFolder", lastFolder == null ? "" : lastFolder.getAbsolutePath());

		for ( int i = 0; i < folders.length; i++ )
		{
			prefs.put("folder" + i, folders[i] == null ? "" : folders[i].getAbsolutePath());
		}
		
		for ( int i = 0; i < recentFiles.length; i++ )
		{
			prefs.put("recent" + i, recentFiles[i] == null ? "" : recentFiles[i]);
		}
		
		try
		{
			prefs.flush();
		}
		catch (BackingStoreException ex)
		{
			Logger.getLogger(ApplicationInfo.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private static void restoreProperties()
	{
		Preferences prefs = Preferences.userNodeForPackage(ApplicationInfo.class);

		String lf = prefs.get("lastFolder", "");
		if ( lf.length() == 0 )
		{
			lastFolder = null;
		}
		else
		{
			lastFolder = new File(lf);
		}
		
		for ( int i = 0; i < folders.length; i++ )
		{
			String folder = prefs.get("folder" + i, "");
			if ( folder.length() == 0 )
			{
				folders[i] = null;
			}
			else
			{
				folders[i] = new File(folder);
			}
		}
		
		for ( int i = 0; i < recentFiles.length; i++ )
		{
			String filename = prefs.get("recent" + i, "");
			if ( filename.length() == 0 )
			{
				recentFiles[i] = null;
			}
			else
			{
				recentFiles[i] = filename;
			}
		}
	}

	public static void addMissingFont(String fontName)
	{
		if ( !missingFonts.contains(fontName) )
		{
			missingFonts.add(fontName);
		}
	}
	
	public static void clearMissingFonts()
	{
		missingFonts.clear();
	}
	
	public static List<String> getMissingFonts()
	{
		return Collections.unmodifiableList(missingFonts);
	}

	/**
	 * Builds a preview icon no larger than the given box, keeping aspect ratio; returns null for
	 * null, unsupported extensions, unreadable files or read errors.
	 */
	private static Icon scaleImage( File file, int desiredWidth, int desiredHeight )
	{
		if ( file == null )
		{
			return null;
		}
		
		String name = file.getAbsolutePath();
		if ( name == null || 
			!(name.toLowerCase().endsWith(".jpg") ||
			name.toLowerCase().endsWith(".jpeg") ||
			name.toLowerCase().endsWith(".gif") ||
			name.toLowerCase().endsWith(".png")
			) )
		{
			return null;
		}
		try
		{
			Image img = ImageIO.read(file);

			if ( img == null )
			{
				return null;
			}

			int width = img.getWidth(null);
			int height = img.getHeight(null);

			double ratio = 1;

			// Example with a 250 box: 1000x500 gives ratio 0.25 and 250x125; 300x600 scales by
			// height to 125x250; images already inside the box are used unscaled.
			if ( width > desiredWidth || height > desiredHeight )
			{
				if ( width >= height )
				{
					ratio = ((double) desiredWidth) / width;
					width = desiredWidth;
					height = (int) (height * ratio);
				}
				else
				{
					ratio = ((double) desiredHeight) / height;
					height = desiredHeight;
					width = (int) (width * ratio);
				}

				img = img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
			}

			return new ImageIcon(img);
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	public static Set<ApplicationMode> getApplicationMode()
	{
		return currentMode;
	}

	/**
	 * Replaces the set reference itself; the default set with ClockSkin is not kept.
	 */
	public static void setApplicationMode(Set<ApplicationMode> mode)
	{
		currentMode = mode;
	}
	
	public static BufferedImage getEmptyImage()
	{
		return EMPTY_IMAGE;
	}
	
	/**
	 * Placeholders "{0}", "{1}" and so on are replaced by the matching argument's toString, e.g.
	 * key text "Open {0}" with "a.xml" gives "Open a.xml"; every argument must be non-null.
	 */
	public static String _translate(String key, Object... parameters)
	{
		String res = _translate(key);
		
		for ( int i = 0; i < parameters.length; i++ )
		{
			res = res.replace("{" + i + "}", parameters[i].toString());
		}
		
		return res;
	}
	
	/**
	 * Lookup order is the external properties file, then the bundled ResourceBundle, and finally
	 * the key itself, which is also recorded as unknown.
	 */
	public static String _translate(String key)
	{
		// Loading runs only while neither source exists, so with no translations at all it is
		// retried on every call.
		if ( bundle == null && properties == null )
		{
			try
			{
				// Looks for files in the folder that holds the running jar or class directory; the
				// path is URL-decoded because the code-source location encodes characters such as
				// spaces.
				File jarPath = new File(ApplicationInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath());
				String propertiesPath = jarPath.getParentFile().getAbsolutePath();
				if ( !propertiesPath.endsWith("/") )
				{
					propertiesPath += "/";
				}

				try
				{
					propertiesPath = URLDecoder.decode(propertiesPath, "UTF-8");
				}
				catch (UnsupportedEncodingException ex)
				{
				}

				String path = propertiesPath + "unknownKeys.txt";

				if ( unknownKeys == null )
				{
					unknownKeys = new ArrayList();
				}
				
				// Keys listed in unknownKeys.txt are preloaded so they are not reported again; a
				// missing file is ignored.
				try (Stream<String> stream = Files.lines(Paths.get(path)))
				{
					stream.forEach(unknownKeys::add);
				}
				catch (IOException e)
				{
				}
				
				
				path = propertiesPath + "translations/translations";

				
				path = findLocaleTranslation(path);
				if ( path != null )
				{
					Properties prop = new Properties();
					File file;

					file = new File(path);
					prop.load(new FileInputStream(file));
					properties = prop;
					
					System.out.println("Properties loaded");
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					// Runs in finally, so the built-in bundle is loaded even if reading the
					// external files failed.
					bundle = ResourceBundle.getBundle("org/dramerix/watchfacedesigner/translations");
				}
				catch (Exception ex)
				{
				}
			}
		}

		if ( properties != null && properties.containsKey(key) )
		{
			return properties.getProperty(key);
		}
		else if ( bundle != null && bundle.containsKey(key) )
		{
			return bundle.getString(key);
		}
		
		notifyKeyNotFound(key);
		return key;
	}
	
	/**
	 * Tries the most specific locale file first. For English in the US with no script:
	 * translations_en_US_.properties, translations_en_US.properties, translations_en.properties,
	 * then translations.properties; returns the first that exists or null.
	 */
	private static String findLocaleTranslation(String baseFile)
	{
		Locale locale = Locale.getDefault();

		String order[] = 
		{
			"_" + locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getScript(),
			"_" + locale.getLanguage() + "_" + locale.getCountry(),
			"_" + locale.getLanguage(),
			""
		};
		
		for (String test : order)
		{
			System.out.print("Searching for " + baseFile + test + ".properties...");
			File file = new File(baseFile + test + ".properties");
			if ( file.exists() )
			{
				System.out.println(" found!");
				
				return baseFile + test + ".properties";
			}
			System.out.println(" not found.");
		}
	
		return null;
	}

	/**
	 * Must stay without an initializer: the first static block already fills it through
	 * _translate, and a later initializer would run after that and overwrite it.
	 */
	private static List<String> unknownKeys;

	/**
	 * Each missing key is reported once per run.
	 */
	private static void notifyKeyNotFound(String key)
	{
		if ( !unknownKeys.contains(key) )
		{
			unknownKeys.add(key);		
			System.err.println("KEY NOT FOUND: " + key);
		}
	}
	
	/**
	 * Prints each unknown key as "key=", in properties-file form.
	 */
	public static void printUnknownKeys()
	{
		for ( String key : unknownKeys )
		{
			System.err.println(key + "=");
		}
	}
	
	
	private static int indexOfRecentFile(String filename)
	{
		for ( int i = 0; i < recentFiles.length; i++ )
		{
			if ( recentFiles[i] != null &&  recentFiles[i].equals(filename) )
			{
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Shifts later entries left over the removed slot and nulls the last one, keeping the list
	 * packed.
	 */
	private static void removeRecentFile(int index)
	{
		for ( int i = index + 1; i < recentFiles.length; i++ )
		{
			recentFiles[i-1] = recentFiles[i];
		}
		
		recentFiles[recentFiles.length - 1] = null;
	}
	
	
	/**
	 * Shifts everything right by one, dropping the oldest entry when all five slots are full.
	 */
	private static void insertRecentFile(String filename)
	{
		for ( int i = recentFiles.length - 1; i > 0; i-- )
		{
			recentFiles[i] = recentFiles[i-1];
		}
		
		recentFiles[0] = filename;
	}
	
	/**
	 * Moves an existing entry to the front rather than duplicating it: [a,b,c,-,-] plus b gives
	 * [b,a,c,-,-]; a new name on a full list drops the last entry.
	 */
	public static void addRecentFile(String filename)
	{
		int index = indexOfRecentFile(filename);
		if ( index != -1 )
		{
			removeRecentFile(index);
		}
		
		insertRecentFile(filename);
		
		saveProperties();
	}
	
	/**
	 * Returns the live array, so changes made by callers will be persisted on the next save.
	 */
	public static String[] getRecentFiles()
	{
		return recentFiles;
	}
	
	/**
	 * Counts entries up to the first null, which relies on the list being kept packed.
	 */
	public static int getNumRecentFiles()
	{
		for ( int i = 0; i < recentFiles.length; i++ )
		{
			if ( recentFiles[i] == null )
			{
				return i;
			}
		}
		
		return recentFiles.length;
	}
}
