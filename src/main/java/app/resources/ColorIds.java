/*
 * Holds two integer color identifiers as constants assigned once in a static initializer.
 */
package app.resources;

public abstract class ColorIds {

	public static final int firstColor;
	public static final int secondColor;

	static {
		firstColor = 2131099732;
		secondColor = 2131099733;
	}
}
