/*
 * String property edited in one text field. Every document edit copies the whole text into value
 * and calls broadcastChange. storeFocusInfo and restoreFocusInfo save and reapply the field's
 * selection, and restoring also requests focus for the field.
 */
package org.dramerix.watchfacedesigner.properties;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StringProperty extends AbstractProperty<String> {

    private JTextField txt;
    private int selectionStart;
    private int selectionEnd;
    
    public StringProperty(String name, int priority, String curValue, PropertyListener<String> list, String hint) {
        super(name, priority, curValue, list, hint, ApplicationMode.Basic);
    }
    public StringProperty(String name, int priority, String curValue, PropertyListener<String> list, String hint, ApplicationMode mode) {
        super(name, priority, curValue, list, hint, mode);
    }

    @Override
    public JComponent createComponent() {
        txt = new JTextField(value);
        txt.setColumns(10);
        txt.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {changedUpdate(e);}
            @Override
            public void removeUpdate(DocumentEvent e) {changedUpdate(e);}
            @Override
            public void changedUpdate(DocumentEvent e) {
                // Assigns the field directly instead of calling setValue. That keeps updateUI from
                // calling setText inside this document notification, which Swing rejects.
                value = txt.getText();
                broadcastChange();
            }       
        });
        return createBasePanel(txt);
    }


    @Override
    protected void updateUI() {
        txt.setText(value);        
    }   

    @Override
    public boolean hasFocus() {
        // False until createComponent has built the field.
        return txt != null && txt.hasFocus();
    }
    
    @Override
    public void storeFocusInfo() {
        super.storeFocusInfo();
        // Without a field, the previous selection offsets are kept.
        if(txt == null) { 
            return;
        }
        selectionStart = txt.getSelectionStart();
        selectionEnd = txt.getSelectionEnd();        
    }

    @Override
    public void restoreFocusInfo() {
        super.restoreFocusInfo();
        if(txt == null)
            return;
        
        // Focus is requested first, then the saved selection range is applied again.
        txt.requestFocus();
        txt.setSelectionStart(selectionStart);
        txt.setSelectionEnd(selectionEnd);
    }

}
