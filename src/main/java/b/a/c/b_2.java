package b.a.c;

/**
 * Something that hands out controls by name, such as a player's volume control.
 */
public interface b_2 {

	Object dw(String name);
}
