/*
 * Holds a value that is either a String or a BufferedImage, edited through a checkbox that
 * switches a card layout between a text field and an image-choosing button. lastText and lastImage
 * remember the latest input of each mode, so toggling the checkbox restores that mode's earlier
 * value instead of discarding it. Images come from the supplier given at construction, and a
 * chosen image is shown on the button scaled to 40 px high. updateUI is empty, so the widgets
 * change only through user actions and the initial state set in createComponent.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class TextOrImageProperty extends AbstractProperty<Object> {

    private Supplier<BufferedImage> supplier;

    private String lastText;
    private BufferedImage lastImage;

    /**
     * Blank transparent 40x40 icon shared by all instances, shown on the button until an image is
     * chosen.
     */
    private static ImageIcon empty = new ImageIcon(new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB));

    protected JButton btnField;
    protected JTextField txtField;
    protected JPanel fieldPart;
    protected JCheckBox cbText;
    protected JPanel panel;

    public TextOrImageProperty(String name, int priority, Object curValue, PropertyListener<Object> list, Supplier<BufferedImage> selectImageAction) {
        super(name, priority, curValue, list);
        supplier = selectImageAction;
        lastText = "";
        lastImage = null;
        if (curValue instanceof String) {
            lastText = (String) curValue;
        } else if (curValue instanceof BufferedImage) {
            lastImage = (BufferedImage) curValue;
        }
    }

    @Override
    protected void updateUI() {

    }

    @Override
    public JComponent createComponent() {
        panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        cbText = new JCheckBox(ApplicationInfo._translate("TEXT"));
        // If no image was ever given or chosen, switching to image mode sets the value to null.
        cbText.addActionListener(e -> {
            CardLayout layout1 = (CardLayout) (fieldPart.getLayout());
            layout1.show(fieldPart, cbText.isSelected() ? "text" : "image");
            if (cbText.isSelected()) {
                setValue(lastText);
            } else {
                setValue(lastImage);
            }
        });
        panel.add(cbText, BorderLayout.WEST);

        fieldPart = new JPanel();
        fieldPart.setLayout(new CardLayout());
        txtField = new JTextField(10);
        fieldPart.add(txtField, "text");
        btnField = new JButton(ApplicationInfo._translate("SELECT IMAGE"));
        btnField.setIcon(empty);
        fieldPart.add(btnField, "image");
        btnField.addActionListener(e -> {
            // A null result leaves the value, lastImage and the button icon unchanged.
            BufferedImage image1 = supplier.get();
            if (image1 != null) {
                setValue(image1);
                // resize to a height of 40 px
                int width1 = image1.getWidth();
                int height1 = image1.getHeight();
                // Keeps the aspect ratio at 40 px high: a 200x100 image gives 100/40 = 2.5 and
                // 200/2.5 = 80, so 80x40; a 1x400 image rounds to 0 and is clamped to 1.
                int newWidth1 = (int) Math.round(width1 / (height1 / 40.0));
                if (newWidth1 <= 0) newWidth1 = 1;
                btnField.setIcon(new ImageIcon(image1.getScaledInstance(newWidth1, 40, Image.SCALE_SMOOTH)));
                lastImage = image1;
            }
        });
        panel.add(fieldPart, BorderLayout.CENTER);

        // A value that is neither a String nor a BufferedImage, such as null, leaves the checkbox
        // clear with the image card and blank icon.
        if (value instanceof String) {
            cbText.setSelected(true);
            txtField.setText(value.toString());
        } else if (value instanceof BufferedImage) {
            cbText.setSelected(false);
            // resize to a height of 40 px
            BufferedImage image = (BufferedImage) value;
            int height = image.getHeight();
            int newWidth = (int) Math.round(image.getWidth() / (height / 40.0));
            if (newWidth <= 0) newWidth = 1;
            btnField.setIcon(new ImageIcon(image.getScaledInstance(newWidth, 40, Image.SCALE_SMOOTH)));
        }

        // Added after the initial setText, so filling in the starting text does not trigger
        // setValue.
        txtField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                update(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                update(e);
            }

            // Every edit updates both lastText and the value, so text survives a switch to image
            // mode and back.
            public void update(DocumentEvent e) {
                lastText = txtField.getText();
                setValue(lastText);
            }
        });

        // CardLayout shows the first added card by default, so the card is chosen explicitly to
        // match the checkbox.
        CardLayout layout = (CardLayout) (fieldPart.getLayout());
        layout.show(fieldPart, cbText.isSelected() ? "text" : "image");
        return createBasePanel(panel);
    }
}
