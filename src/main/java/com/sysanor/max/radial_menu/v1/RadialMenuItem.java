/*
 * Holds the data that RadialMenuWidget draws and dispatches to. Name and label are fixed at
 * construction, while icon, children and listener are set afterwards and may stay unset.
 * menuActiviated runs the listener only if one was given.
 */
package com.sysanor.max.radial_menu.v1;

import java.util.List;

/**
 * One entry of the radial menu: a name, an optional label (null shows the icon only), an icon,
 * optional children and the action run when it is pressed.
 */
public class RadialMenuItem implements RadialMenuInterface {

	private final String menuName;
	private final String menuLabel;
	/**
	 * Zero means no icon, and the widget skips drawing an icon for it.
	 */
	private int menuIcon;
	/**
	 * Null marks a leaf. Any non-null list makes the widget open this item's ring when it is
	 * pressed.
	 */
	private List<RadialMenuItem> menuChildren;
	private RadialMenuItemClickListener menuListener;

	public interface RadialMenuItemClickListener {
		public void execute();
	}

	public RadialMenuItem(String name, String displayName) {
		menuName = name;
		menuLabel = displayName;
	}

	public void setDisplayIcon(int displayIcon) {
		menuIcon = displayIcon;
	}

	public void setMenuChildren(List<RadialMenuItem> childItems) {
		menuChildren = childItems;
	}

	public void setOnMenuItemPressed(RadialMenuItemClickListener listener) {
		menuListener = listener;
	}

	@Override
	public void menuActiviated() {
		if (menuListener != null) {
			menuListener.execute();
		}
	}

	@Override
	public int getIcon() {
		return menuIcon;
	}

	@Override
	public String getLabel() {
		return menuLabel;
	}

	@Override
	public String getName() {
		return menuName;
	}

	@Override
	public List<RadialMenuItem> getChildren() {
		return menuChildren;
	}
}
