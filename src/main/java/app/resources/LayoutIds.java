/*
 * Holds one integer layout identifier as a constant, assigned in a static initializer.
 */
package app.resources;

public abstract class LayoutIds {

	public static final int scheduleDetailLayout;

	static {
		scheduleDetailLayout = 2130903079;
	}
}
