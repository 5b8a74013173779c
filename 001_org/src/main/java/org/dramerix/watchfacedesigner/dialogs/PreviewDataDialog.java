/*
 * Edits a sample WatchData in a Swing dialog so that a watch face can be previewed with a chosen
 * time, date, battery level, weather, temperature, steps, heart rate, moon phase, charging state
 * and 12-hour setting. Each constructor builds the controls, creates the two shared listener
 * objects and loads the data into the controls through initData. After that, every edit runs
 * onChangeData. It reads all controls, normalises the date and time through a GregorianCalendar,
 * writes the result into the held WatchData and passes it to the registered WatchDataListener. The
 * listeners are detached while controls are filled from code, so filling them never starts another
 * update.
 */
package org.dramerix.watchfacedesigner.dialogs;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeListener;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchData;

/**
 * Modal callers can read isAccepted and getWatchData after setVisible(true) returns. Non-modal
 * callers follow edits through the WatchDataListener, because in that mode OK is relabelled as a
 * close button and Cancel is hidden.
 */
public class PreviewDataDialog extends JDialog  {
    
    /**
     * The order starts at Sunday so that Calendar.DAY_OF_WEEK minus one indexes it: DAY_OF_WEEK
     * runs from 1 for Sunday to 7 for Saturday, giving indexes 0 to 6. The names are translated
     * once, when the class is loaded.
     */
    private static final String[] weekdays = {
        ApplicationInfo._translate("SUNDAY"), 
        ApplicationInfo._translate("MONDAY"), 
        ApplicationInfo._translate("TUESDAY"), 
        ApplicationInfo._translate("WEDNESDAY"), 
        ApplicationInfo._translate("THURSDAY"), 
        ApplicationInfo._translate("FRIDAY"), 
        ApplicationInfo._translate("SATURDAY")
    };
    
    /**
     * The object that edits go into. onChangeData updates it in place, but btnNow and
     * btnResetDefaults replace it with a new instance, so a reference taken earlier from
     * getWatchData no longer follows later edits after either button.
     */
    private WatchData data;
    
    /**
     * Each field holds the single lambda instance that addListeners registers on many controls and
     * removeListeners unregisters; removal only finds a listener when it is this same instance.
     */
    protected ActionListener actionListener;
    protected ChangeListener changeListener;
    
    /**
     * Only one data listener is kept; while it is null, edits are applied to the data but reported
     * to nobody.
     */
    private WatchDataListener listener;
    /**
     * Run on OK, on Cancel and when the window's close box is used; null means nothing extra
     * happens on close.
     */
    private Runnable closeListener;
    
    
    /**
     * A listener for changed in the Watch Data used for preview
     */
    public interface WatchDataListener {
        
        /**
         * Called when data is updated on the panel and its fields are changed
         * @param data Modified Watch Data
         */
        public void dataChanged(WatchData data);
    }
    
    /**
     * Set to true only by the OK button and never cleared in this class, so after OK the dialog
     * keeps reporting acceptance even if it is shown again.
     */
    private boolean accepted = false;

    /**
     * Creates new form PreviewDataDialog with default preview data
     * @param parent Dialog parent
     * @param modal Set if the preview is opened as a modal dialog
     */
    public PreviewDataDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Must come first, because every control field stays null until initComponents creates it.
        initComponents();
        
        // The listener lambdas are created before initData, since initData ends by calling
        // addListeners, which registers whatever these fields hold at that moment.
        changeListener = (ChangeEvent) -> {
            onChangeData();
        };
        actionListener = (ActionEvent) -> {
            onChangeData();
        };
        
        // The fixed sample uses the same values that btnResetDefaultsActionPerformed restores.
        data = new WatchData();
        data.updateData(2017, 4, 10, 22, 9, 34, 75, false);
        
        initData(data);
        setLocationRelativeTo(parent);
        // A non-modal dialog has no answer to wait for, so OK becomes a Close button and Cancel is
        // hidden; OK still hides the dialog and runs the close listener.
        if (!modal) {
            btnOk.setText(ApplicationInfo._translate("CLOSE"));
            btnCancel.setVisible(false);
        }
    }

    /**
     * Creates new form PreviewDataDialog with default preview data
     * @param parent Dialog parent
     * @param modal Set if the preview is opened as a modal dialog
     */
    public PreviewDataDialog(Dialog parent, boolean modal) {
        // Follows the same steps as the Frame-owned constructor, with a Dialog as owner so that
        // the preview can open over another dialog.
        super(parent, modal);
        initComponents();
        
        changeListener = (ChangeEvent) -> {
            onChangeData();
        };
        actionListener = (ActionEvent) -> {
            onChangeData();
        };
        
        data = new WatchData();
        data.updateData(2017, 4, 10, 22, 9, 34, 75, false);
        
        initData(data);
        setLocationRelativeTo(parent);
        if (!modal) {
            btnOk.setText(ApplicationInfo._translate("CLOSE"));
            btnCancel.setVisible(false);
        }
    }

    /**
     * Creates new form PreviewDataDialog
     * @param parent Dialog parent
     * @param modal Set if the preview is opened as a modal dialog
     * @param data Watch Data to be previewed
     */
    public PreviewDataDialog(Frame parent, boolean modal, WatchData data) {
        super(parent, modal);
        initComponents();
        
        changeListener = (ChangeEvent) -> {
            onChangeData();
        };
        actionListener = (ActionEvent) -> {
            onChangeData();
        };
        
        // Later edits change the object returned by data.copy(), which getWatchData returns; the
        // controls are filled from the argument in the next step.
        this.data = data.copy();
        
        initData(data);
        setLocationRelativeTo(parent);
        if (!modal) {
            btnOk.setText(ApplicationInfo._translate("CLOSE"));
            btnCancel.setVisible(false);
        }
    }

    /**
     * Creates new form PreviewDataDialog
     * @param parent Dialog parent
     * @param modal  Set if the preview is opened as a modal dialog
     * @param data Watch Data to be previewed
     */
    
    public PreviewDataDialog(Dialog parent, boolean modal, WatchData data) {
        // Same steps as the Frame-owned constructor that takes data, with a Dialog as owner.
        super(parent, modal);
        initComponents();
        
        changeListener = (ChangeEvent) -> {
            onChangeData();
        };
        actionListener = (ActionEvent) -> {
            onChangeData();
        };
        
        this.data = data.copy();
        
        initData(data);
        setLocationRelativeTo(parent);
        if (!modal) {
            btnOk.setText(ApplicationInfo._translate("CLOSE"));
            btnCancel.setVisible(false);
        }
    }
        
    /**
     * Get current data values
     * @return Watch Data
     */
    public WatchData getWatchData() {
        // Returns the held object, which btnNow or btnResetDefaults may have swapped for a new
        // instance since an earlier call.
        return data;
    }
    
    /**
     * Set the modification listener
     * @param list WatchDataListener
     */
    public void setWatchDataListener(WatchDataListener list) {
        // Replaces any earlier listener, since only one is stored; passing null stops
        // notifications.
        listener = list;
    }
    
    /**
     * Sets the code to execute on close
     * @param closeOp Runnable
     */
    public void setCloseListener(Runnable closeOp) {
        // Only one Runnable is kept; it runs after OK and Cancel have hidden the dialog, and when
        // the close box is used.
        closeListener = closeOp;
    }
    
    /**
     * Registers the shared listeners on all fourteen editable controls. It has to be paired with
     * removeListeners: Swing listener lists accept duplicates, so calling it twice without a
     * removal in between would run onChangeData twice per edit.
     */
    private void addListeners() {
        spHour.addChangeListener(changeListener);
        spMinute.addChangeListener(changeListener);
        spSecond.addChangeListener(changeListener);
        spDay.addChangeListener(changeListener);
        cbMonth.addActionListener(actionListener);
        spYear.addChangeListener(changeListener);
        
        spBattery.addChangeListener(changeListener);
        spHeartRate.addChangeListener(changeListener);
        spSteps.addChangeListener(changeListener);
        spTemperature.addChangeListener(changeListener);
        
        cbWeather.addActionListener(actionListener);
        cbMoonPhase.addActionListener(actionListener);
        chkCharging.addActionListener(actionListener);
        chk12Hour.addActionListener(actionListener);
    }
    
    /**
     * Unregisters the same fourteen registrations. Swing ignores removal of a listener that was
     * never added, which is why initData can call this in the constructors before anything is
     * registered.
     */
    private void removeListeners() {
        spHour.removeChangeListener(changeListener);
        spMinute.removeChangeListener(changeListener);
        spSecond.removeChangeListener(changeListener);
        spDay.removeChangeListener(changeListener);
        cbMonth.removeActionListener(actionListener);
        spYear.removeChangeListener(changeListener);
        
        spBattery.removeChangeListener(changeListener);
        spHeartRate.removeChangeListener(changeListener);
        spSteps.removeChangeListener(changeListener);
        spTemperature.removeChangeListener(changeListener);
        
        cbWeather.removeActionListener(actionListener);
        cbMoonPhase.removeActionListener(actionListener);
        chkCharging.removeActionListener(actionListener);
        chk12Hour.removeActionListener(actionListener);
    }
    
    /**
     * Runs on every user edit. It rebuilds a calendar date from the controls, lets the calendar
     * roll over out-of-range fields, writes the normalised values back to the controls, stores
     * everything in data and notifies the data listener.
     */
    private void onChangeData() {
        // Detached first so that the setValue and setSelectedIndex calls below do not re-enter
        // this method.
        removeListeners();
        //update date and time
        int year = (Integer)spYear.getModel().getValue();
        // Combo index 0 is January, so adding 1 gives a 1-based month; the calendar constructor
        // below subtracts it again because Calendar months are 0-based.
        int month = cbMonth.getSelectedIndex() + 1;
        int day = (Integer)spDay.getModel().getValue();
        int hour = (Integer)spHour.getModel().getValue();
        int minute = (Integer)spMinute.getModel().getValue();
        int second = (Integer)spSecond.getModel().getValue();
        // GregorianCalendar is lenient by default, so fields out of range roll over instead of
        // failing. For example, day 32 of January 2017 becomes 1 February 2017, hour 24 on the
        // 10th becomes hour 0 on the 11th, and second -1 becomes second 59 of the previous minute.
        Calendar c = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        // The weekday label is recomputed from the normalised calendar date on every edit.
        lblWeekday.setText(weekdays[c.get(Calendar.DAY_OF_WEEK) - 1]);
        
        int calYear = c.get(Calendar.YEAR);
        int calMonth = c.get(Calendar.MONTH);
        int calDay = c.get(Calendar.DAY_OF_MONTH);
        int calHour = c.get(Calendar.HOUR_OF_DAY);
        int calMinute = c.get(Calendar.MINUTE);
        int calSecond = c.get(Calendar.SECOND);
        // When any normalised field differs from what the controls read, all date and time
        // controls are rewritten from the calendar. A spinner stepped one past its limit then
        // shows the rolled-over value. calMonth is 0-based, which matches the combo index.
        if (month != calMonth || day != calDay ||
                hour != calHour || minute != calMinute || 
                second != calSecond || year != calYear) {
            spYear.setValue(calYear);
            cbMonth.setSelectedIndex(calMonth);
            spDay.getModel().setValue(calDay);
            spHour.setValue(calHour);
            spMinute.setValue(calMinute);
            spSecond.setValue(calSecond);
        }
        // Stores the normalised date, with the month converted back to 1-based, together with the
        // other controls. The casts rely on the weather and moon combos holding the enum constants
        // loaded in initComponents.
        data.updateData(calYear, calMonth + 1, calDay, calHour, calMinute, calSecond, 
                (int)spBattery.getValue(), (WatchData.WeatherData)cbWeather.getSelectedItem(), 
                (int)spTemperature.getValue(), (int)spSteps.getValue(), (int)spHeartRate.getValue(), 
                (WatchData.MoonPhase) cbMoonPhase.getSelectedItem(), chkCharging.isSelected());
        // The twelve-hour flag is set separately because this updateData overload does not take
        // it.
        data.setTwelveHourMode(chk12Hour.isSelected());
        
        // The data listener is called while the controls are still detached, so the notification
        // runs before editing is re-enabled.
        broadcastDataChanged();
        
        // Re-attached only at the end, after every programmatic change to the controls is done.
        addListeners();
        
    }
    
    /**
     * Copies a WatchData into the controls without starting onChangeData and without notifying the
     * data listener. Callers that need a notification send it themselves, as btnNow and
     * btnResetDefaults do; the constructors send none.
     */
    private void initData(WatchData data) {
        // Detached so that each setValue below does not run onChangeData and overwrite data with a
        // half-filled set of controls.
        removeListeners();
        
        spHour.getModel().setValue(data.getHour24());
        spMinute.setValue(data.getMinute());
        spSecond.setValue(data.getSecond());
        
        spDay.setValue(data.getDay());//TODO - Test if the day is valid for that month
        // The WatchData month is 1-based, and the combo index is 0-based.
        cbMonth.setSelectedIndex(data.getMonth() - 1);
        spYear.setValue(data.getYear());
        
        spBattery.setValue(data.getPower());
        spHeartRate.setValue(data.getHeartRate());
        spSteps.setValue(data.getSteps());
        spTemperature.setValue(data.getTemperature());
        
        cbWeather.setSelectedItem(data.getWeather());
        cbMoonPhase.setSelectedItem(data.getMoonPhase());
        
        // Here the label comes from the WatchData's own weekday value, whereas onChangeData takes
        // it from the calendar.
        lblWeekday.setText(weekdays[data.getWeekday() + 1]);
        chkCharging.setSelected(data.isCharging());
        chk12Hour.setSelected(data.isTwelveHourMode());
        
        // Once every control holds the new values, user edits are tracked again.
        addListeners();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every control with its model, range and starting value, then the GroupLayout. The
        // labels and the Reset and Now buttons stay local variables because nothing refers to them
        // after setup.
        JLabel jLabel1 = new JLabel();
        spHour = new JSpinner();
        spMinute = new JSpinner();
        spSecond = new JSpinner();
        JLabel jLabel2 = new JLabel();
        spDay = new JSpinner();
        cbMonth = new JComboBox<>();
        spYear = new JSpinner();
        lblWeekday = new JLabel();
        JLabel jLabel4 = new JLabel();
        spBattery = new JSpinner();
        JLabel jLabel5 = new JLabel();
        cbWeather = new JComboBox<>();
        JLabel jLabel6 = new JLabel();
        spTemperature = new JSpinner();
        JLabel jLabel7 = new JLabel();
        spSteps = new JSpinner();
        JLabel jLabel8 = new JLabel();
        spHeartRate = new JSpinner();
        JLabel jLabel9 = new JLabel();
        cbMoonPhase = new JComboBox<>();
        btnOk = new JButton();
        btnCancel = new JButton();
        JButton btnResetDefaults = new JButton();
        JButton btnNow = new JButton();
        JLabel jLabel3 = new JLabel();
        chkCharging = new JCheckBox();
        // Unlike the other controls, this check box gets its translated text through its
        // constructor.
        chk12Hour = new JCheckBox(ApplicationInfo._translate("USE_12_HOUR_FORMAT"));

        // The close box disposes the dialog, whereas OK and Cancel only hide it. The windowClosing
        // handler below still runs the close listener first.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle.getBundle("org/dramerix/watchfacedesigner/translations");
        setTitle(ApplicationInfo._translate("WATCH PREVIEW DATA"));
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setText(ApplicationInfo._translate("TIME:"));

        // The hour range goes one step beyond 0 to 23 on each side, so stepping past either end
        // gives a value that onChangeData rolls into the adjacent day. Minutes and seconds use -1
        // to 60 for the same reason.
        spHour.setModel(new SpinnerNumberModel(22, -1, 24, 1));
        spHour.setMinimumSize(new Dimension(80, 28));
        spHour.setPreferredSize(new Dimension(80, 28));

        spMinute.setModel(new SpinnerNumberModel(9, -1, 60, 1));
        spMinute.setMinimumSize(new Dimension(80, 28));
        spMinute.setPreferredSize(new Dimension(80, 28));

        spSecond.setModel(new SpinnerNumberModel(34, -1, 60, 1));
        spSecond.setMinimumSize(new Dimension(80, 28));
        spSecond.setPreferredSize(new Dimension(80, 28));

        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText(ApplicationInfo._translate("DATE:"));

        // Days 0 and 32 are allowed so that stepping past a month's edge rolls over: day 0 becomes
        // the last day of the previous month.
        spDay.setModel(new SpinnerNumberModel(1, 0, 32, 1));

        // The month names are fixed and not translated; the code only uses the selected index,
        // which is the month minus one.
        cbMonth.setModel(new DefaultComboBoxModel<>(new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" }));
        cbMonth.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cbMonthActionPerformed(evt);
            }
        });

        // Limits the year spinner to 1900 through 9999, starting at 2017.
        spYear.setModel(new SpinnerNumberModel(2017, 1900, 9999, 1));

        lblWeekday.setText(ApplicationInfo._translate("WEDNESDAY"));

        jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel4.setText(ApplicationInfo._translate("BATTERY LEVEL:"));

        spBattery.setModel(new SpinnerNumberModel(75, 0, 100, 1));

        jLabel5.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel5.setText(ApplicationInfo._translate("WEATHER:"));

        // Holds the enum constants themselves, displayed by their toString; onChangeData casts the
        // selected item back to the enum type.
        cbWeather.setModel(new DefaultComboBoxModel<>(WatchData.WeatherData.values()));

        jLabel6.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel6.setText(ApplicationInfo._translate("TEMPERATURE:"));

        // Temperature may be negative, from -99 to 99, starting at 23.
        spTemperature.setModel(new SpinnerNumberModel(23, -99, 99, 1));

        jLabel7.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel7.setText(ApplicationInfo._translate("STEPS:"));

        // Steps go from 0 to 99999; the heart-rate spinner below allows 1 to 99 and the battery
        // spinner 0 to 100.
        spSteps.setModel(new SpinnerNumberModel(1234, 0, 99999, 1));

        jLabel8.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel8.setText(ApplicationInfo._translate("HEART RATE:"));

        spHeartRate.setModel(new SpinnerNumberModel(63, 1, 99, 1));

        jLabel9.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel9.setText(ApplicationInfo._translate("MOON PHASE:"));

        cbMoonPhase.setModel(new DefaultComboBoxModel<>(WatchData.MoonPhase.values()));

        btnOk.setText(ApplicationInfo._translate("OK"));
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText(ApplicationInfo._translate("CANCEL"));
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnResetDefaults.setText(ApplicationInfo._translate("RESET TO DEFAULTS"));
        btnResetDefaults.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnResetDefaultsActionPerformed(evt);
            }
        });

        btnNow.setText(ApplicationInfo._translate("SET TIME TO NOW"));
        btnNow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnNowActionPerformed(evt);
            }
        });

        jLabel3.setText(ApplicationInfo._translate("CHARGING:"));

        // Each row is a label of fixed width, 90 or 95 pixels, followed by its controls, so that
        // the rows line up as columns. The button row keeps Reset and Now on the left, with a
        // flexible gap pushing Cancel and OK to the right edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(spHour, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(spMinute, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(spSecond, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chk12Hour))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(spDay, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cbMonth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(spYear, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblWeekday))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(spSteps, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(cbWeather, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(spBattery, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(spHeartRate, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(spTemperature, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel3)
                                    .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(cbMoonPhase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(chkCharging))))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(btnResetDefaults)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnNow)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnOk, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // One baseline-aligned row per line of controls; the flexible gap before the buttons
        // pushes them to the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(spHour, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(spMinute, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(spSecond, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(chk12Hour))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(spDay, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cbMonth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(spYear, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblWeekday))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(spBattery, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8)
                    .addComponent(spHeartRate, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(spSteps, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6)
                    .addComponent(spTemperature, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(cbWeather, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cbMoonPhase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(chkCharging))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnOk)
                    .addComponent(btnCancel)
                    .addComponent(btnResetDefaults)
                    .addComponent(btnNow))
                .addContainerGap())
        );

        // Because the dialog is not resizable, pack fixes its size to the layout's preferred size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnNowActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnNowActionPerformed
        // The twelve-hour setting is read before data is replaced, so that it survives the swap to
        // a new WatchData.
        boolean twelve = data.isTwelveHourMode();
        data = new WatchData();
        data.updateData();
        data.setTwelveHourMode(twelve);
        // initData sends no notification, so the listener is informed after the controls are
        // filled.
        initData(data);
        broadcastDataChanged();
    }//GEN-LAST:event_btnNowActionPerformed

    private void btnResetDefaultsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnResetDefaultsActionPerformed
        // Unlike btnNow, this does not carry the twelve-hour setting over to the new object.
        data = new WatchData();
        data.updateData(2017, 4, 10, 22, 9, 34, 75, false);
        initData(data);
        broadcastDataChanged();
    }//GEN-LAST:event_btnResetDefaultsActionPerformed

    private void btnOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        // Marks acceptance before hiding; for a modal dialog, hiding is what makes the caller's
        // setVisible(true) return.
        accepted = true;
        setVisible(false);
        if (closeListener != null){
            closeListener.run();
        }
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Leaves accepted unchanged, so a dialog that was never confirmed keeps reporting false.
        setVisible(false);
        if (closeListener != null){
            closeListener.run();
        }
    }//GEN-LAST:event_btnCancelActionPerformed

    private void cbMonthActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbMonthActionPerformed
        
    }//GEN-LAST:event_cbMonthActionPerformed

    /**
     * Runs the close listener when the close box is used; accepted is not changed, and
     * DISPOSE_ON_CLOSE then disposes the window.
     */
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        if (closeListener != null) {
            closeListener.run();
        }
    }//GEN-LAST:event_formWindowClosing

    /**
     * Sends the current held object, which may be a new instance after Reset or Now.
     */
    private void broadcastDataChanged() {
        if (listener != null) {
            listener.dataChanged(data);
        }
    }
    
    /**
     * Return the value of the answer
     * @return boolean, true if OK was pressed
     */
    public boolean isAccepted() {
        // True only after OK has been pressed at least once on this dialog.
        return accepted;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Variables Declaration">//GEN-BEGIN:variables
    private JButton btnCancel;
    private JButton btnOk;
    /**
     * The month names are only for display; the selected index carries the month.
     */
    private JComboBox<String> cbMonth;
    private JComboBox<WatchData.MoonPhase> cbMoonPhase;
    private JComboBox<WatchData.WeatherData> cbWeather;
    private JCheckBox chkCharging;
    private JLabel lblWeekday;
    private JSpinner spBattery;
    private JSpinner spDay;
    private JSpinner spHeartRate;
    private JSpinner spHour;
    private JSpinner spMinute;
    private JSpinner spSecond;
    private JSpinner spSteps;
    private JSpinner spTemperature;
    private JSpinner spYear;
    private JCheckBox chk12Hour;
    // End of variables declaration//GEN-END:variables

    public static void main(String[] args) {
        // Uses the Nimbus look and feel when it is installed. Any failure is logged, and the
        // default look and feel stays in place.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(PreviewDataDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(PreviewDataDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(PreviewDataDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(PreviewDataDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Builds and shows the dialog on the event dispatch thread, as a modal dialog with a
        // throwaway JFrame as owner and the default sample data.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                PreviewDataDialog dialog = new PreviewDataDialog(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Only the close box ends the process here; OK and Cancel just hide the
                        // dialog.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
