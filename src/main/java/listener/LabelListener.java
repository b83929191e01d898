package listener;

/** Receives the labels a test server gives a measurement. */
public interface LabelListener {
	void onFailure();

	void setLabels(String startLabel, String endLabel, String downloadHost);
}
