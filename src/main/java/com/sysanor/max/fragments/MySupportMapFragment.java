package com.sysanor.max.fragments;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment of main_activity.
 */
public class MySupportMapFragment extends SupportMapFragment {
}
