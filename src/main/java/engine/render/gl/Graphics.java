package engine.render.gl;

/**
 * The drawing handle handed to the paint calls (GLLib.graphics). It carries no state: drawing goes
 * through GLLib on the current GL10, and a null handle means "measure only, draw nothing".
 */
public final class Graphics {
}
