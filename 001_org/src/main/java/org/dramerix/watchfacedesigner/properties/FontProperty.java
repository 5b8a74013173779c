/*
 * Edits a Font through a button whose label lists the font name, a translated style word and the
 * point size. Pressing it opens a JFontChooser preset to the current font and stores the chosen
 * font when the dialog returns 0.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class FontProperty extends AbstractProperty<Font> {
    
    private JButton button;
    
    public FontProperty(final String name, final int priority, final Font curValue, final PropertyListener<Font> list) {
        super(name, priority, curValue, list);
    }
    
    @Override
    protected void updateUI() {
        this.button.setText(this.value.getFontName() + ", " + this.getFontStyle(this.value) + ", " + ApplicationInfo._translate("SIZE") + ": " + this.value.getSize2D());
    }
    
    @Override
    public JComponent createComponent() {
        (this.button = new JButton("")).addActionListener(e -> {
            final JFontChooser jfc = new JFontChooser();
            jfc.setSelectedFont((Font)this.value);
            if (jfc.showDialog(null) == 0) {
                this.setValue(jfc.getSelectedFont());
            }
        });
        // The button starts with empty text, so this call fills the label before the panel is
        // shown. It dereferences the value, which therefore must not be null.
        this.updateUI();
        return this.createBasePanel(this.button);
    }
    
    private String getFontStyle(final Font font) {
        final int style = font.getStyle();
        // 0, 1 and 2 are Font.PLAIN, Font.BOLD and Font.ITALIC. Any other style, such as 3 for
        // BOLD | ITALIC, falls through to the combined label.
        if (style == 0) {
            return ApplicationInfo._translate("PLAIN");
        }
        if (style == 1) {
            return ApplicationInfo._translate("BOLD");
        }
        if (style == 2) {
            return ApplicationInfo._translate("ITALIC");
        }
        return ApplicationInfo._translate("BOLD AND ITALIC");
    }
}
