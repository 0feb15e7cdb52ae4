/**
 * One field square's state: wet flag, crop, planted flag and stage.
 */
public class Tile {
	boolean wet;
	byte crop;
	boolean planted;
	byte stage;
}
