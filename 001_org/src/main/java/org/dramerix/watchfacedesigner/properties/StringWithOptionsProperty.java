/*
 * Edits a string in an editable combo box that suggests options but accepts any typed text. Each
 * insertion or deletion in the editor updates value directly and broadcasts it, so listeners see
 * every keystroke.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StringWithOptionsProperty extends AbstractProperty<String> {

    private JComboBox txt;
    private String[] options;

    public StringWithOptionsProperty(String name, int priority, String[] options, String curValue, PropertyListener<String> list) {
        super(name, priority, curValue, list);
        this.options = options;
    }

    @Override
    public JComponent createComponent() {
        txt = new JComboBox<>(options);
        txt.setEditable(true);
        // Set before the document listener is attached, so filling in the initial text is not
        // broadcast.
        txt.setSelectedItem(value);
        JTextField field = (JTextField) txt.getEditor().getEditorComponent();
        field.setColumns(10);
        txt.setMaximumSize(new Dimension(10, 32000));
        // Insert and remove both route to changedUpdate, so every kind of edit takes the same
        // path.
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Reads the editor text rather than the selected item, so text that matches no
                // option is still kept.
                value = field.getText();
                broadcastChange();
            }
        });
        return createBasePanel(txt);
    }

    @Override
    protected void updateUI() {
        // Needs createComponent to have run first, since txt is null until then.
        txt.setSelectedItem(value);
    }
}
