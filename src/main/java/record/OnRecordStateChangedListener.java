package record;

/** Told when the record button is tapped: stateFlag 1 starts a section, 0 stops it. */
public interface OnRecordStateChangedListener {
    void onRecordStateChanged(int stateFlag);
}
