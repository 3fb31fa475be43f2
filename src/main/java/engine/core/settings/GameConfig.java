package engine.core.settings;

/**
 * Settings the social layer shares with the game.
 */
public final class GameConfig
{
  /** Set when the game asks for a Facebook sign-in. */
  public static boolean facebookLoginRequested;
}
