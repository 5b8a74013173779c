/*
 * Edits a Long interval stored in milliseconds, where a negative value selects the first entry of
 * the mode dropdown and hides the interval controls. createComponent builds the mode dropdown, a
 * number field and a unit dropdown, fills them through updateUI, then attaches listeners. Edits to
 * the number or unit go through updateValue, which converts back to milliseconds before calling
 * setValue. The inUpdate flag keeps updateUI from rewriting the field while typed input is being
 * stored.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RepeatProperty extends AbstractProperty<Long> {
	private JTextField textField;
	private JComboBox<String> jComboBox;
	private boolean inUpdate = false;
	private JComboBox<String> chkBoxOneCycle;
	private JPanel repeatPanel;
	/**
	 * Set once by the constructor; it picks the second mode's label and the default stored when
	 * leaving negative mode: 0 if true, 1000 if false.
	 */
	private boolean willRestartAtChange = false;
	
	public RepeatProperty(String name, int priority, boolean willRestartAtChange, Long curValue, PropertyListener<Long> list) {
		super(name, priority, curValue, list);
		this.willRestartAtChange = willRestartAtChange;
	}
	
	@Override
	protected void updateUI() {
		// Each step moves up one unit only if the number divides evenly: 7200000 becomes 7200
		// seconds, then 120 minutes, then 2 hours with unit 3. 1500 and 0 stay in milliseconds.
		int unit = 0;
		// Scale a copy for display so the stored milliseconds stay untouched
		long shown = value;
		if (shown >= 1000 && shown % 1000 == 0) {
			shown /= 1000;
			unit++;
		}
		if (unit == 1 && shown >= 60 && shown % 60 == 0) {
			shown /= 60;
			unit++;
		}
		if (unit == 2 && shown >= 60 && shown % 60 == 0) {
			shown /= 60;
			unit++;
		}
		
		// Skipped during updateValue, so the number and unit the user entered are not replaced by
		// their rescaled form.
		if (!inUpdate) {
			if (shown >= 0) {
				chkBoxOneCycle.setSelectedIndex(1);
				repeatPanel.setVisible(true);
				textField.setText(String.valueOf(shown));
				jComboBox.setSelectedIndex(unit);
			} else {
				chkBoxOneCycle.setSelectedIndex(0);
				repeatPanel.setVisible(false);
			}
		}
	}

	@Override
	public JComponent createComponent() {		
		JPanel panel = new JPanel(new BorderLayout());

		String[] options = { "Continuous", willRestartAtChange ? "One Cycle every (restarting at change)" : "One Cycle Only" };
		chkBoxOneCycle = new JComboBox<String>(options);
		panel.add(chkBoxOneCycle, BorderLayout.WEST);

		repeatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		repeatPanel.add(new JLabel("Every"));
		
		textField = new JTextField(10);
		repeatPanel.add(textField);
		
		jComboBox = new JComboBox<String>(new String[] { "Milliseconds", "Seconds", "Minutes", "Hours" });
		repeatPanel.add(jComboBox);
		panel.add(repeatPanel, BorderLayout.CENTER);

		// Fill the UI before the listeners are attached
		updateUI();
		
		// Attached after the fill, so the initial setText and setSelectedIndex calls fire no
		// listener and cannot write the value back.
		textField.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateValue();	
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateValue();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				updateValue();
			}
		});
		
		jComboBox.addActionListener(e -> {
			updateValue();
		});

		chkBoxOneCycle.addActionListener(e -> {
			if (chkBoxOneCycle.getSelectedIndex() == 1 && (Long)value < 0) {
				// Return to sane default when user chooses cyclic from non-cyclic
				if (willRestartAtChange)
					setValue(Long.valueOf(0));
				else
					setValue(Long.valueOf(1000));
			} else if (chkBoxOneCycle.getSelectedIndex() == 0 && (Long)value >= 0) {
				// Set to -1 to mean we don't want cycling
				setValue(Long.valueOf(-1));
			}
		});
		
		return createBasePanel(panel);
	}

	private void updateValue() {
		inUpdate = true;
		String text = textField.getText().trim();
		try {
			// Empty or non-numeric text throws and leaves the value as it was; with unit 2, an
			// entry of 5 stores 300000.
			long val = Long.parseLong(text);
			int unit = jComboBox.getSelectedIndex();
			switch(unit) {
				case 1:
					val *= 1000;
					break;
				case 2:
					val *= 1000 * 60;
					break;
				case 3:
					val *= 1000 * 60 * 60;
					break;
			}
			setValue(Long.valueOf(val));
		} catch (Exception e) {
			// Invalid input
		}
		inUpdate = false;
	}
}
