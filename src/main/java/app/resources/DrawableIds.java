/*
 * Holds three integer drawable identifiers as constants, each assigned once when the class
 * initializes.
 */
package app.resources;

public abstract class DrawableIds {

	public static final int firstIcon;
	public static final int secondIcon;
	public static final int thirdIcon;

	static {
		firstIcon = 2131231035;
		secondIcon = 2131231036;
		thirdIcon = 2131231037;
	}
}
