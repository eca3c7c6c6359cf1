/**
 * Produces hex RGB strings in a fixed cycle: red and blue share one index over four values, green
 * advances once per red/blue pass, repeating after twelve colors.
 */
public class UniqueColors {

	private String rVals[] = { "FF", "00", "33", "99" };
	private String gVals[] = { "33", "CC", "99" };
	private String bVals[] = { "00", "FF", "66", "CC" };
	private int gIndex, rbIndex;

	public UniqueColors() {
		gIndex = 0;
		// Starts at -1 so the first getNextRGB call uses index 0 and returns "FF3300".
		rbIndex = -1;
	}

	public String getNextRGB() {
		rbIndex++;
		if (rbIndex > 3) {
			rbIndex = 0;
			gIndex++;
			if (gIndex > 2) {
				gIndex = 0;
			}
		}
		return rVals[rbIndex] + gVals[gIndex] + bVals[rbIndex];
	}
}
