/*
 * Read-only label holder; no code here assigns label, so it starts null.
 */
package app.audio.player;

public class LabelHolder {
	private String label;

	public String getLabel() {
		return label;
	}
}
