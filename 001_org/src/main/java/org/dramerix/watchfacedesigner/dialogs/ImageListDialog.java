package org.dramerix.watchfacedesigner.dialogs;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.StrokeBorder;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.VerticalFlowLayout;
import org.dramerix.watchfacedesigner.layers.utils.ImageInfo;
import org.dramerix.watchfacedesigner.layers.utils.ImageList;

public class ImageListDialog extends JDialog {
    private ImageList list;
    private boolean accepted = false;
    private JList<ImageInfo> images;
    private JButton ok, cancel;
    private JButton addImage, removeImage, moveUp, moveDown, reloadImage;
    private DefaultListModel<ImageInfo> model;
    private JButton duplicateImage, addTransparentImage, moveTop, moveBottom, shuffle;

    public ImageListDialog(Frame owner, ImageList list) {
        super(owner, ApplicationInfo._translate("Image List"), true);
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        this.list = list;
        
        // initComponents must run first, because initData sets its model on the images list
        // created there.
        initComponents();
        initData();
        initEventHandlers();
        initSize(owner);
        
    }
    
    private void initSize(Frame owner) {
        // The dialog takes 70% of the owner's size. Without an owner it uses 1024x768, giving
        // 716x537.
        Dimension ownerSize = (owner != null) ? owner.getSize() : new Dimension(1024, 768);
        setSize((int)(ownerSize.getWidth() * 0.7), (int)(ownerSize.getHeight() * 0.7));
        setLocationRelativeTo(owner);
    }
    
    private void initComponents() {
        JPanel basePanel = new JPanel();
        basePanel.setLayout(new BorderLayout());
        JPanel rightPanel = new JPanel();
        JPanel bottomPanel = new JPanel();
        images = new JList<>();
        JScrollPane scrollPane = new JScrollPane(images);
        scrollPane.setBorder(new CompoundBorder(new EmptyBorder(10, 10, 0, 0), scrollPane.getBorder()));
        scrollPane.setBackground(basePanel.getBackground());
        images.setCellRenderer(new MyCellRenderer());
        basePanel.add(scrollPane, BorderLayout.CENTER);
        basePanel.add(bottomPanel, BorderLayout.SOUTH);
        basePanel.add(rightPanel, BorderLayout.EAST);
        
        bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        ok = new JButton(ApplicationInfo._translate("OK"));
        cancel = new JButton(ApplicationInfo._translate("CANCEL"));
        bottomPanel.add(cancel);
        bottomPanel.add(ok);
        
        rightPanel.setLayout(new VerticalFlowLayout(0, true));
        addImage = new JButton(ApplicationInfo._translate("ADD_IMAGE"));
        addTransparentImage = new JButton(ApplicationInfo._translate("ADD_TRANSPARENT_IMAGE"));
        duplicateImage = new JButton(ApplicationInfo._translate("DUPLICATE_IMAGE"));
        removeImage = new JButton(ApplicationInfo._translate("REMOVE_IMAGE"));
        moveUp = new JButton(ApplicationInfo._translate("MOVE_UP"));
        moveDown = new JButton(ApplicationInfo._translate("MOVE_DOWN"));
        moveTop = new JButton(ApplicationInfo._translate("MOVE_TOP"));
        moveBottom = new JButton(ApplicationInfo._translate("MOVE_BOTTOM"));
        shuffle = new JButton(ApplicationInfo._translate("SHUFFLE"));
        reloadImage = new JButton(ApplicationInfo._translate("RELOAD_IMAGE"));
        rightPanel.add(addImage);
        rightPanel.add(addTransparentImage);
        rightPanel.add(duplicateImage);
        rightPanel.add(removeImage);
        rightPanel.add(reloadImage);
        rightPanel.add(moveUp);
        rightPanel.add(moveDown);
        rightPanel.add(moveTop);
        rightPanel.add(moveBottom);
        rightPanel.add(shuffle);
        
        setContentPane(basePanel);
    }
    
    /**
     * Every edit changes the given ImageList and the model together; both must keep the same
     * order, item for item. Edits go straight into the passed list, so Cancel does not undo them.
     * accepted only records which button closed the dialog.
     */
    private void initEventHandlers() {
        ok.addActionListener((e) -> {
            accepted = true;
            setVisible(false);
        });
        cancel.addActionListener((e) -> {
            accepted = false;
            setVisible(false);
        });
        // Files that ImageIO cannot decode come back as null and are skipped. An IOException is
        // printed, and the remaining files are still added.
        addImage.addActionListener((e) -> {
            File oldFile = null;
            if (images.getSelectedValue() != null) oldFile = new File(images.getSelectedValue().getOriginalFilename());
            File[] files = ApplicationInfo.chooseFilesToOpen(null, 1, oldFile);
            if (files != null) {
                for (File file : files) {
                    try {
                        BufferedImage img = ImageIO.read(file);
                        if (img == null) {
                            continue;
                        }
                        list.add(new ImageInfo(file.getAbsolutePath(), img));
                        model.addElement(list.getInfo(list.size() - 1));
                    } catch(IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        addTransparentImage.addActionListener((e) -> {
            list.add(new ImageInfo(ApplicationInfo.getEmptyImage()));
            model.addElement(list.getInfo(list.size() - 1));
        });
        duplicateImage.addActionListener((e) -> {
            int indexes[] = images.getSelectedIndices();
            if (indexes != null && indexes.length > 0) {
                Arrays.sort(indexes);
                // Going from the highest index down keeps lower indices valid while copies are
                // inserted. Each copy goes right after its original.
                for (int i = indexes.length - 1; i >= 0; --i) {
                    list.add(list.getInfo(indexes[i]).duplicate(), indexes[i] + 1);
                    model.add(indexes[i] + 1, list.getInfo(indexes[i] + 1));
                }
            }
        });
        removeImage.addActionListener((e) -> {
            int indexes[] = images.getSelectedIndices();
            if (indexes != null && indexes.length > 0) {
                Arrays.sort(indexes);
                // Removal runs from the highest index down, so the indices still to be removed do
                // not shift.
                for (int i = indexes.length - 1; i >= 0; --i) {
                    list.remove(indexes[i]);
                    model.remove(indexes[i]);
                }
            }
        });
        reloadImage.addActionListener((e) -> {
            for (ImageInfo info : images.getSelectedValuesList()) {
                File file = new File(info.getOriginalFilename());
                if (file.exists()) {
                    info.loadFrom(file.getAbsolutePath());
                    int index = model.indexOf(info);
                    // Removing and re-adding the same element makes the model fire change events,
                    // so the list redraws the reloaded image. Selected items whose file no longer
                    // exists are left as they are.
                    model.remove(index);
                    model.add(index, info);
                }
            }
        });
        // Each selected item swaps with its predecessor, so a selected block moves up together.
        // Items packed against the top do not move. For {0,1,3}, 0 and 1 stay and 3 goes to 2; for
        // {2,3}, the result is {1,2}.
        moveUp.addActionListener((e) -> {
            int[] indexes = images.getSelectedIndices();
            Arrays.sort(indexes);
            int[] newSelection = new int[indexes.length];
            int pos = 0;
            for (int index : indexes) {
                if (index > pos) {
                    ImageInfo info = list.getInfo(index);
                    list.remove(index);
                    list.add(info, index - 1);
                    model.remove(index);
                    model.add(index - 1, info);
                    newSelection[pos] = index - 1;
                } else {
                    newSelection[pos] = index;
                }
                ++pos;
            }
            images.setSelectedIndices(newSelection);
        });
        // This mirrors Move Up. The loop runs from the highest index, and pos counts items already
        // handled. Items packed against the bottom stay put. For n=5 and {3,4}, neither moves.
        moveDown.addActionListener((e) -> {
            int[] indexes = images.getSelectedIndices();
            Arrays.sort(indexes);
            int[] newSelection = new int[indexes.length];
            int pos = 0;
            for (int i = indexes.length - 1; i >= 0; --i) {
                int index = indexes[i];
                // Slot n-1-pos is the lowest free slot above the items already placed at the
                // bottom. An item at or past it cannot move down.
                if (index < list.size() - 1 - pos) {
                    ImageInfo info = list.getInfo(index);
                    list.remove(index);
                    list.add(info, index + 1);
                    model.remove(index);
                    model.add(index + 1, info);
                    newSelection[pos] = index + 1;
                } else {
                    newSelection[pos] = index;
                }
                ++pos;
            }
            images.setSelectedIndices(newSelection);
        });
        // Selected items are gathered at the top in their original order. Because the loop goes in
        // ascending order, moving an item to slot pos never shifts a higher selected index that is
        // still to come.
        moveTop.addActionListener((e) -> {
            int[] indexes = images.getSelectedIndices();
            Arrays.sort(indexes);
            int[] newSelection = new int[indexes.length];
            int pos = 0;
            for (int index : indexes) {
                if (index > 0) {
                    ImageInfo info = list.getInfo(index);
                    list.remove(index);
                    list.add(info, pos);
                    model.remove(index);
                    model.add(pos, info);
                    newSelection[pos] = pos;
                } else {
                    newSelection[pos] = index;
                }
                ++pos;
            }
            images.setSelectedIndices(newSelection);
        });
        // Selected items go to the end, keeping their relative order. The loop runs from the
        // highest index, so the k-th moved item lands k places above the last slot.
        moveBottom.addActionListener((e) -> {
            int[] indexes = images.getSelectedIndices();
            Arrays.sort(indexes);
            int[] newSelection = new int[indexes.length];
            int pos = 0;
            for (int i = indexes.length - 1; i >= 0; --i) {
                int index = indexes[i];
                if (index < list.size() - 1) {
                    ImageInfo info = list.getInfo(index);
                    list.remove(index);
                    // Order matters here: after the remove, list.size() is n-1, so the insert
                    // lands at n-1-pos. After the insert the size is n again, so the model and
                    // selection use n-1-pos too. Moving one of these lines changes the index.
                    list.add(info, list.size() - pos);
                    model.remove(index);
                    model.add(list.size() - 1 - pos, info);
                    newSelection[pos] = list.size() - 1 - pos;
                } else {
                    newSelection[pos] = index;
                }
                ++pos;
            }
            images.setSelectedIndices(newSelection);
        });
        shuffle.addActionListener((e) -> {
            List<ImageInfo> shuffled = new ArrayList<>();
            for (int i = 0; i < list.size(); ++i) {
                shuffled.add(list.getInfo(i));
            }
            Collections.shuffle(shuffled);
            model.clear();
            // The list is emptied from the end so that each index removed is still valid.
            for (int i = list.size() - 1; i >= 0; --i) {
                list.remove(i);
            }
            for (ImageInfo info : shuffled) {
                list.add(info);
                model.addElement(info);
            }
            // The old indices mean nothing after the shuffle, so the selection is cleared.
            images.setSelectedIndices(new int[0]);
        });
    }
    
    private void initData() {
        model = new DefaultListModel<>();
        for (int i = 0; i < list.size(); ++i) model.addElement(list.getInfo(i));
        images.setModel(model);
    }

    public boolean isAccepted() {
        return accepted;
    }

    public ImageList getList() {
        return list;
    }

    public static void main(String[] args) {
        ImageListDialog dlg = new ImageListDialog(null, new ImageList());
        dlg.setVisible(true);
    }
    
    /**
     * One panel is reused for every cell, so the border and background have to be set on each
     * call. Otherwise they would carry over from the previous cell.
     */
    private static class MyCellRenderer extends JPanel implements ListCellRenderer<ImageInfo> {
        private JLabel icon;
        private JLabel filename;

        public MyCellRenderer() {
            super(true);
            setLayout(new BorderLayout(20, 10));
            icon = new JLabel();
            Dimension squared = new Dimension(50, 50);
            icon.setMinimumSize(squared);
            icon.setPreferredSize(squared);
            icon.setMaximumSize(squared);
            add(icon, BorderLayout.WEST);
            filename = new JLabel();
            add(filename, BorderLayout.CENTER);
        }

        public Component getListCellRendererComponent(JList<? extends ImageInfo> list, ImageInfo value, int index, boolean isSelected, boolean cellHasFocus) {
            if (cellHasFocus) {
                setBorder(new StrokeBorder(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, new float[] { 3, 2 }, 0)));
            } else {
                setBorder(null);
            }
            if (isSelected) {
                setBackground(new Color(120, 120, 255));
            } else {
                setBackground(Color.white);
            }
            // The thumbnail is forced to 50x50 whatever the image's aspect ratio.
            icon.setIcon(new ImageIcon(value.getImage().getScaledInstance(50, 50, Image.SCALE_DEFAULT)));
            if (value.getOriginalFilename() != null && value.getOriginalFilename().length() > 0) {
                filename.setText(value.getOriginalFilename());
            } else {
                filename.setText("[Not on any file]");
            }
            return this;
        }
    }
}
