/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.experience;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrelix.android.Place;
import com.ralrelix.android.Visit;
import com.ralrelix.experience.android.Action;

/** An action for a visit, due once the visitor has dwelt there long enough. */
public class ActionImpl implements Action, Parcelable {

    private final String mActionId;
    private final long mDwellInSeconds;
    private final Visit mVisit;

    public ActionImpl(String actionId, long dwellInSeconds, Visit visit) {
        mActionId = actionId;
        mDwellInSeconds = dwellInSeconds;
        mVisit = visit;
    }

    public String getActionId() { return mActionId; }
    public long getDwellInSeconds() { return mDwellInSeconds; }

    @Override
    public Visit getVisit() { return mVisit; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mActionId);
        dest.writeLong(mDwellInSeconds);
        dest.writeString(mVisit.getPlace().getIdentifier());
        dest.writeString(mVisit.getPlace().getName());
        dest.writeLong(mVisit.getArrivalTimeInMillis());
        dest.writeLong(mVisit.getDepartureTimeInMillis());
    }

    public static final Creator<ActionImpl> CREATOR = new Creator<ActionImpl>() {
        @Override
        public ActionImpl createFromParcel(Parcel in) {
            String id = in.readString();
            long dwell = in.readLong();
            Place place = new Place(in.readString(), in.readString(), null);
            return new ActionImpl(id, dwell, new Visit(place, in.readLong(), in.readLong()));
        }

        @Override
        public ActionImpl[] newArray(int size) {
            return new ActionImpl[size];
        }
    };
}
