/*
 * Keeps at most one CompoundButton checked across any set of checkboxes or radio buttons by
 * registering itself as each member's check listener. When a member becomes checked,
 * onCheckedChanged unchecks every other member, and each member state change, including those
 * unchecks, is forwarded to the optional group listener. check and clearCheck work through
 * setChecked, so they reuse that same path.
 */
package com.zalnovel.come.rs.ui;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

public class CompoundButtonGroup implements CompoundButton.OnCheckedChangeListener {

	public static interface OnCheckedChangeListener {

		void onCheckedChanged(CompoundButtonGroup group,
				CompoundButton checkedButton);
	}

	/**
	 * Members in insertion order. getButtons returns this list itself, so buttons added through it
	 * get no listener registration.
	 */
	private ArrayList<CompoundButton> btns;

	public ArrayList<CompoundButton> getButtons() {
		return btns;
	}

	private OnCheckedChangeListener onCheckedChangeListener;

	public CompoundButtonGroup() {
		super();
		btns = new ArrayList<CompoundButton>();
	}

	public CompoundButtonGroup(CompoundButton... radioBtns) {
		this();

		addButtons(radioBtns);
	}

	public void clearCheck() {
		for (CompoundButton btn : btns) {
			btn.setChecked(false);
		}

		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, null);
		}
	}

	public void check(int id) {
		for (CompoundButton button : btns) {
			button.setChecked(button.getId() == id);
		}

		// Buttons that matched already reported through onCheckedChanged. A null selection is
		// announced here only when no id matched, e.g. id 7 with members 3 and 5.
		if (getCheckedButtonId() == -1 && onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, null);
		}
	}

	public void check(CompoundButton btn) {
		for (CompoundButton button : btns) {
			button.setChecked(button == btn);
		}

		if (getCheckedButtonId() == -1 && onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, null);
		}
	}

	public int getCheckedButtonId() {
		for (CompoundButton button : btns) {
			if (button.isChecked()) {
				return button.getId();
			}
		}

		return View.NO_ID;
	}

	public CompoundButton getCheckedButton() {
		for (CompoundButton button : btns) {
			if (button.isChecked()) {
				return button;
			}
		}

		return null;
	}

	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	public void addButtons(CompoundButton... btns) {
		for (CompoundButton btn : btns) {
			// Duplicates are skipped. Registering this group replaces any check listener the
			// button already had.
			if (!this.btns.contains(btn)) {
				this.btns.add(btn);
				btn.setOnCheckedChangeListener(this);
			}
		}
	}

	public void removeButtons(CompoundButton... btns) {
		for (CompoundButton btn : btns) {
			if (this.btns.remove(btn)) {
				// The listener is detached only from buttons that were actually members.
				btn.setOnCheckedChangeListener(null);
			}
		}
	}

	public void clearButtons() {
		for (CompoundButton btn : btns) {
			btn.setOnCheckedChangeListener(null);
		}
		this.btns.clear();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Events from buttons no longer in the group are ignored. Unchecking siblings re-enters
		// this method with isChecked false, which unchecks nothing further but still notifies the
		// group listener.
		if (btns.contains(buttonView)) {
			if (isChecked) {
				for (CompoundButton button : btns) {
					if (button != buttonView) {
						button.setChecked(false);
					}
				}
			}

			if (onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChanged(this, buttonView);
			}
		}
	}
}
