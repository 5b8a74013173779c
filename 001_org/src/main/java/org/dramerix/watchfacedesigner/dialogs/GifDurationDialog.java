/*
 * Modal dialog that collects the parameters for generating a GIF: a start date-time held as
 * WatchData, a duration in seconds and a frame rate. The constructor builds the controls and shows
 * the start time as the text of a button. Clicking that button opens PreviewDataDialog, whose
 * listener updates the start time live; the old value is restored if that dialog is not accepted.
 * Save copies the spinner values into fields and hides the dialog, while Cancel only hides it. The
 * caller shows the dialog, then reads isAccepted and the getters, which return the defaults 5 and
 * 15 unless Save was pressed.
 */
package org.dramerix.watchfacedesigner.dialogs;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchData;

public class GifDurationDialog extends JDialog {

    /**
     * Replaced on each change made in PreviewDataDialog, and restored if that dialog is not
     * accepted; getStartTime returns this value even after Cancel.
     */
    private WatchData startTime;
    /**
     * Set only by the Save and Cancel handlers; closing the window from its frame leaves it false.
     */
    private boolean accepted;
    private int duration;
    private int framesPerSecond;
    private JButton btnCancel;
    private JButton btnSave;
    private JButton btnStartTime;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JSpinner spinnerDuration;
    private JSpinner spinnerFramesPerSecond;
    
    /**
     * Passing a null Dialog with true creates a modal dialog with no owner, centred on screen by
     * the null argument to setLocationRelativeTo.
     */
    public GifDurationDialog(WatchData data) {
        super((Dialog)null, true);
        initComponents();
        setLocationRelativeTo(null);
        accepted = false;
        this.startTime = data;
        // Shows the time before the date, for example hour 7, minute 5, second 3 gives "07:05:03"
        // followed by the zero-padded year, month and day.
        btnStartTime.setText(String.format("%02d:%02d:%02d %04d/%02d/%02d", 
                data.getHour24(), data.getMinute(), data.getSecond(), data.getYear(), data.getMonth(), data.getDay()));
        // These defaults match the initial values of the spinner models, so the getters agree with
        // the spinners until Save stores the chosen values.
        duration = 5;
        framesPerSecond = 15;
    }
    
    private void initComponents() {
        jLabel1 = new JLabel();
        btnStartTime = new JButton();
        jLabel2 = new JLabel();
        spinnerDuration = new JSpinner();
        jLabel3 = new JLabel();
        spinnerFramesPerSecond = new JSpinner();
        btnSave = new JButton();
        btnCancel = new JButton();
        jLabel4 = new JLabel();
        // The title bar close button disposes the dialog without touching accepted, so the caller
        // sees the same result as Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(ApplicationInfo._translate("GIF_GENERATION_PARAMETERS"));
        jLabel1.setText(ApplicationInfo._translate("START_DATETIME"));
        btnStartTime.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnStartTimeActionPerformed(evt);
            }
        });
        jLabel2.setText(ApplicationInfo._translate("GIF_DURATION"));
        // Duration starts at 5 and steps by 1 between 1 and 20 seconds; values are Integer
        // objects, which the Save handler's int cast relies on.
        spinnerDuration.setModel(new SpinnerNumberModel(5, 1, 20, 1));
        jLabel3.setText(ApplicationInfo._translate("GIF_FRAMES_PER_SECOND"));
        // Frame rate starts at 15 and steps by 1 between 1 and 30.
        spinnerFramesPerSecond.setModel(new SpinnerNumberModel(15, 1, 30, 1));
        btnSave.setText(ApplicationInfo._translate("SAVE"));
        btnSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });
        btnCancel.setText(ApplicationInfo._translate("CANCEL"));
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jLabel4.setText(ApplicationInfo._translate("GIF_SECONDS"));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels form one column and the controls a second; the two spinners share a width of at
        // least 94, the seconds label follows them, and the buttons sit right-aligned with Cancel
        // before Save.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(btnStartTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(spinnerDuration, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                                    .addComponent(spinnerFramesPerSecond))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel4)
                                .addGap(0, 103, Short.MAX_VALUE))))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnCancel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnSave)))
                .addContainerGap())
        );
        // Three baseline-aligned rows give each label and its control one line; the spinners have
        // a fixed height of 28, and a gap of at least 32 that can grow pushes the buttons to the
        // bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(btnStartTime))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(spinnerDuration, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(spinnerFramesPerSecond, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 32, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSave)
                    .addComponent(btnCancel))
                .addContainerGap())
        );
        pack();
    }

    /**
     * Reads the spinners only here, so values typed in but left unsaved never reach the getters.
     */
    private void btnSaveActionPerformed(ActionEvent evt) {
        accepted = true;
        duration = (int) spinnerDuration.getValue();
        framesPerSecond = (int) spinnerFramesPerSecond.getValue();
        // Hides rather than disposes, so the modal call returns to the caller and the fields stay
        // readable.
        setVisible(false);
    }

    public boolean isAccepted() {
        return accepted;
    }

    public int getDuration() {
        return duration;
    }

    public int getFramesPerSecond() {
        return framesPerSecond;
    }

    public WatchData getStartTime() {
        return startTime;
    }

    /**
     * Uses startTime both as the child dialog's initial data and as the value to fall back to.
     */
    private void btnStartTimeActionPerformed(ActionEvent evt) {
        PreviewDataDialog dlg = new PreviewDataDialog(this, true, startTime);
        final WatchData oldData = startTime;
        // Each change reported by the child dialog is applied at once, so the button text follows
        // the edit while the child dialog is open.
        dlg.setWatchDataListener(data -> {
            startTime = data;
            btnStartTime.setText(String.format("%02d:%02d:%02d %04d/%02d/%02d", 
                data.getHour24(), data.getMinute(), data.getSecond(), data.getYear(), data.getMonth(), data.getDay()));
        });
        dlg.setVisible(true);
        // Read straight after setVisible, so this check relies on that call returning only once
        // the child dialog has closed; when not accepted, the saved value and its label text are
        // put back.
        if (!dlg.isAccepted()) {
            startTime = oldData;
            btnStartTime.setText(String.format("%02d:%02d:%02d %04d/%02d/%02d", 
                startTime.getHour24(), startTime.getMinute(), startTime.getSecond(), startTime.getYear(), startTime.getMonth(), startTime.getDay()));
        }
    }

    /**
     * Resets accepted even if an earlier Save had set it, so a dialog shown again and then
     * cancelled reports false.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        accepted = false;
        setVisible(false);
    }
    
}
