package b.a.c.a;

/**
 * A volume control: fa sets the level, 0 to 100.
 */
public interface a_2 {

	void fa(int level);
}
