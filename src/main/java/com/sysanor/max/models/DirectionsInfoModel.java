/*
 * Holds one directions result in a single process-wide instance: the parser fills it, and the
 * activity and adapters read it. getInstance creates the instance lazily. setInstance adopts a
 * model only when none exists; otherwise it copies the model's contents into the existing object.
 * The scalar fields go through set, which writes the status last, and the status is what readers
 * poll to know an answer is complete. The two lists are final, so their identity never changes for
 * anyone holding them.
 */
package com.sysanor.max.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The last Directions answer, shared by the activity, the parser and InstructionsAdapter. The
 * adapter keeps the instruction list it was given, so the lists are only ever changed in place.
 */
public class DirectionsInfoModel implements Parcelable {

	/**
	 * Guarded by the class lock in getInstance and setInstance. It is null before first use and
	 * again after setInstance(null).
	 */
	private static DirectionsInfoModel sInstance;

	// Volatile: written last by the parser's thread, polled by the main thread.
	private volatile String status;
	private String startAdress;
	private String endAdress;
	private String distance;
	private String duration;
	/**
	 * Indexed together with maneuver: the parser appends one entry to each list per step, so
	 * position i in both lists describes the same step.
	 */
	private final List<String> routeInstructins = new ArrayList<String>();
	private final List<String> maneuver = new ArrayList<String>();

	public DirectionsInfoModel() {
	}

	public static synchronized DirectionsInfoModel getInstance() {
		if (sInstance == null) {
			sInstance = new DirectionsInfoModel();
		}
		return sInstance;
	}

	/**
	 * Copies a restored model into the shared one, so the lists that adapters hold stay live.
	 */
	public static synchronized void setInstance(DirectionsInfoModel model) {
		// Passing null resets the shared instance, so the next getInstance creates a fresh one.
		// When no instance exists yet, the given model is adopted as it is, lists included.
		if (model == null || sInstance == null) {
			sInstance = model;
			return;
		}
		// Copying an object into itself would clear each list before addAll reads it, leaving both
		// lists empty.
		if (model == sInstance) {
			return;
		}
		sInstance.set(model.status, model.startAdress, model.endAdress, model.distance,
				model.duration);
		sInstance.routeInstructins.clear();
		sInstance.routeInstructins.addAll(model.routeInstructins);
		sInstance.maneuver.clear();
		sInstance.maneuver.addAll(model.maneuver);
	}

	/**
	 * Empties the lists in place and resets the status, so a new request counts as pending.
	 */
	public void clear() {
		set(null, null, null, null, null);
		routeInstructins.clear();
		maneuver.clear();
	}

	public void set(String status, String startAdress, String endAdress, String distance,
			String duration) {
		this.startAdress = startAdress;
		this.endAdress = endAdress;
		this.distance = distance;
		this.duration = duration;
		// Last, so the values above are visible once the status is.
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public String getStartAdress() {
		return startAdress;
	}

	public String getEndAdress() {
		return endAdress;
	}

	public String getDistance() {
		return distance;
	}

	public String getDuration() {
		return duration;
	}

	public List<String> getRouteInstructins() {
		return routeInstructins;
	}

	public List<String> getManeuver() {
		return maneuver;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel: five strings, then
		// the instructions, then the maneuvers.
		dest.writeString(status);
		dest.writeString(startAdress);
		dest.writeString(endAdress);
		dest.writeString(distance);
		dest.writeString(duration);
		dest.writeStringList(routeInstructins);
		dest.writeStringList(maneuver);
	}

	public static final Parcelable.Creator<DirectionsInfoModel> CREATOR = new Parcelable.Creator<DirectionsInfoModel>() {
		@Override
		public DirectionsInfoModel createFromParcel(Parcel in) {
			DirectionsInfoModel model = new DirectionsInfoModel();
			// Java evaluates arguments left to right, so the five reads come back in the same
			// order writeToParcel wrote them.
			model.set(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString());
			// The lists are filled in place because the fields are final and cannot be reassigned.
			in.readStringList(model.routeInstructins);
			in.readStringList(model.maneuver);
			return model;
		}

		@Override
		public DirectionsInfoModel[] newArray(int size) {
			return new DirectionsInfoModel[size];
		}
	};
}
