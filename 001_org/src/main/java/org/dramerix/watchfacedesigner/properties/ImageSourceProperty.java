package org.dramerix.watchfacedesigner.properties;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.dialogs.ImageListDialog;
import org.dramerix.watchfacedesigner.layers.utils.GIFImageSource;
import org.dramerix.watchfacedesigner.layers.utils.ImageList;
import org.dramerix.watchfacedesigner.layers.utils.ImageSource;
import org.dramerix.watchfacedesigner.layers.utils.SingleImage;
import org.dramerix.watchfacedesigner.layers.utils.TextImageSource;

/**
 * ImageSourceProperty is a property that can be a text string, a single image, an image list or a GIF.
 * The user can choose between these options and provide the corresponding input in the UI.
 */
public class ImageSourceProperty extends AbstractProperty<ImageSource> {
	private JComboBox<String> cbSource; // Dropdown to choose the type of source: Text, Image, Image List or GIF
	private JPanel cards; // CardLayout panel to switch between the source UIs
	private JTextField textField; // Text field for the text source
	private JButton imageButton; // Button to select an image and update UI
	private JButton imageListButton; // Button to open the image list dialog
	private JButton gifButton; // Button to select a GIF and update UI
	private JButton reloadImageButton; // Button to reload the selected image and update UI
	private JButton reloadGifButton; // Button to reload the selected GIF image and update UI
	
	private File lastImageFile; // Last image file selected by the user
	private File lastGifFile; // Last GIF file selected by the user
	private ImageList lastImageList; // Last image list used, or new image list
	
	private boolean insideTextUpdate = false; // Flag to prevent the text change event from resetting the value
	private boolean updatingUI = false; // Flag to prevent infinite clashing between text events and values
	private static final GIFImageSource emptyGifSource = new GIFImageSource(); // Empty GIF image source
	private static final ImageList emptyImageList = new ImageList(); // Empty image list
	private static final SingleImage emptySingleImage = new SingleImage(ApplicationInfo.getEmptyImage()); // Empty single image source
	private static final TextImageSource emptyTextImageSource = new TextImageSource(""); // Empty text image source

	public ImageSourceProperty(String name, int priority, ImageSource curValue, PropertyListener<ImageSource> list) {
		super(name, priority, curValue, list);
		lastImageList = new ImageList();
	}

	@Override
	protected void updateUI() {
		updatingUI = true;
		
		ImageSource source = getValue();
		if (source instanceof TextImageSource) {
			TextImageSource textImageSource = (TextImageSource)source;
			
			cbSource.setSelectedIndex(0);
			if (!insideTextUpdate)
				textField.setText(textImageSource.getText());

		} else if (source instanceof SingleImage) {
			SingleImage singleImage = (SingleImage)source;
			
			cbSource.setSelectedIndex(1);
			imageButton.setText(singleImage.getOriginalFilename());
			File file = new File(singleImage.getOriginalFilename());
			reloadImageButton.setEnabled(file.exists());
			lastImageFile = file;
			
		} else if (source instanceof GIFImageSource) {
			cbSource.setSelectedIndex(3);
			GIFImageSource gifImageSource = (GIFImageSource)source;
			gifButton.setText(gifImageSource.getOriginalFilename());
			File file = new File(gifImageSource.getOriginalFilename());
			reloadGifButton.setEnabled(file.exists());
			lastGifFile = file;
			
		} else if (source instanceof ImageList) {
			cbSource.setSelectedIndex(2);
			lastImageList = (ImageList)source;
			imageListButton.setText(lastImageList.size() + " images");
			System.out.println(this + " " + lastImageList.size() + " images");
		}
		
		updatingUI = false;
	}

	@Override
	public JComponent createComponent() {
		JComponent ui = createUI();
		createEvents();

		updateUI();
		return ui;
	}

	private JComponent createUI() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		cbSource = new JComboBox<>(new String[]{"Text", "Image", "Image List", "GIF"});
		panel.add(cbSource, BorderLayout.WEST);

		cards = new JPanel();
		cards.setLayout(new CardLayout());
		
		textField = new JTextField();
		cards.add(textField, "Text");
		
		JPanel imagePanel = new JPanel(new BorderLayout());
		imageButton = new JButton("Select Image");
		reloadImageButton = new JButton("Reload");
		imagePanel.add(imageButton, BorderLayout.CENTER);
		imagePanel.add(reloadImageButton, BorderLayout.EAST);
		cards.add(imagePanel, "Image");
		
		imageListButton = new JButton("Image List");
		cards.add(imageListButton, "Image List");
		
		JPanel gifPanel = new JPanel(new BorderLayout());
		gifButton = new JButton("Select GIF");
		reloadGifButton = new JButton("Reload");
		gifPanel.add(gifButton, BorderLayout.CENTER);
		gifPanel.add(reloadGifButton, BorderLayout.EAST);
		cards.add(gifPanel, "GIF");
		
		panel.add(cards, BorderLayout.CENTER);

		return createBasePanel(panel);
	}

	private void createEvents() {
		cbSource.addActionListener(e -> {
			CardLayout layout = (CardLayout)cards.getLayout();
			layout.show(cards, (String)cbSource.getSelectedItem());
			if (!updatingUI) {
				ImageSource newSource = null;
				switch (cbSource.getSelectedIndex()) {
				case 0:
					if (textField.getText().length() != 0)
						newSource = new TextImageSource(textField.getText());
					break;
				case 1:
					if (lastImageFile != null) {
						try {
							newSource = new SingleImage(lastImageFile.getAbsolutePath(), ImageIO.read(lastImageFile));
						} catch (IOException e1) {
							// Nothing to do
						}
					}
					break;
				case 2:
					if (lastImageList != null) {
						newSource = lastImageList;
					}
					break;
				case 3:
					if (lastGifFile != null) {
						newSource = new GIFImageSource(lastGifFile);
					}
					break;
				}
				if (newSource != null)
					setValue(newSource);
			}
		});

		textField.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				if (!updatingUI)
					updateText(textField.getText());
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				if (!updatingUI)
					updateText(textField.getText());
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				if (!updatingUI)
					updateText(textField.getText());
			}
		});
		
		imageButton.addActionListener(evt -> {
			File image = ApplicationInfo.chooseFileToOpen(imageButton, 1, lastImageFile);
			if (image != null) {
				try {
					BufferedImage loadedImage = ImageIO.read(image);
					lastImageFile = image;
					setValue(new SingleImage(image.getAbsolutePath(), loadedImage));
				} catch (IOException e) {
					// Nothing to do
				}
			}
		});
		
		reloadImageButton.addActionListener(evt -> {
			if (lastImageFile != null) {
				try {
					BufferedImage loadedImage = ImageIO.read(lastImageFile);
					setValue(new SingleImage(lastImageFile.getAbsolutePath(), loadedImage));
				} catch (IOException e) {
					// Nothing to do
				}
			}
		});
		
		gifButton.addActionListener(evt -> {
			File image = ApplicationInfo.chooseFileToOpen(imageButton, 6, lastGifFile);
			if (image != null) {
				setValue(new GIFImageSource(image));
				lastGifFile = image;
			}
		});
		
		reloadGifButton.addActionListener(evt -> {
			if (lastGifFile != null) {
				setValue(new GIFImageSource(lastGifFile));
			}
		});
		
		imageListButton.addActionListener(evt -> {
			Frame owner = null;
			// Go up the parent components until we find a Frame
			for (Component parent = imageListButton.getParent(); parent != null; parent = parent.getParent())
				if (parent instanceof Frame) {
					owner = (Frame)parent;
					break;
				}
			ImageList newList = lastImageList == null ? new ImageList() : lastImageList.duplicate();
			ImageListDialog dlg = new ImageListDialog(owner, newList);
			dlg.setVisible(true);
			if (dlg.isAccepted())
				setValue(newList);
		});
	}

	/**
	 * Sets the value of the property to a specific string when we are manually writing text. This
	 * will not affect the UI, since this comes from there.
	 * @param text The string to use
	 */
	public void updateText(String text) {
		insideTextUpdate = true;
		setValue(new TextImageSource(text));
		insideTextUpdate = false;
	}

}
