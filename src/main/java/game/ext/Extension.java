package game.ext;

/** Hook for device-specific additions; GameCanvas.extension holds one, and none is needed here. */
public class Extension {
}
