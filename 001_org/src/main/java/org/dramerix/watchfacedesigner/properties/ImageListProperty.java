/*
 * Edits an image list through a button that shows the image count and opens a dialog on a copy of
 * the list. The property value changes only when the dialog is accepted.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.dramerix.watchfacedesigner.ImageListDialog;
import org.dramerix.watchfacedesigner.layers.utils.ImageList;

public class ImageListProperty extends AbstractProperty<ImageList>{

    private JButton button;
     
    public ImageListProperty(String name, int priority, ImageList curValue, PropertyListener<ImageList> list) {
        super(name, priority, curValue, list);
    }

    @Override
    protected void updateUI() {
        // Relies on button, which is created in createComponent.
        button.setText(getValue().size()+" images");
    }

    @Override
    public JComponent createComponent() {
        button = new JButton();

        button.addActionListener(e -> {
            Frame owner = null;
            // walk up to the enclosing frame, if any
            Component parent;
            // Climbs the parent chain until it finds a Frame; owner stays null when the button is
            // not inside one.
            for(parent = button.getParent(); parent != null && !(parent instanceof Frame); parent = parent.getParent()) {}
            owner = (Frame)parent;
            
            // The dialog works on a duplicate, so cancelling leaves the current value untouched.
            ImageList newList = getValue().duplicate();
            ImageListDialog dlg = new ImageListDialog(owner, newList);
            dlg.setVisible(true);
            if (dlg.isAccepted()) {
                setValue(newList);
            }
        });

        updateUI();
        return createBasePanel(button);
    }
    
}
