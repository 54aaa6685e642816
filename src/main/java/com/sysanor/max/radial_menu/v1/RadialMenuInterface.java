/*
 * Contract for a radial menu entry: its activation callback, icon resource, label, name and child
 * entries.
 */
package com.sysanor.max.radial_menu.v1;

import java.util.List;

public interface RadialMenuInterface {

	public void			menuActiviated();
	public int 			getIcon();
	public String 		getLabel();
	public String 		getName();
	public List<RadialMenuItem> getChildren();

}
