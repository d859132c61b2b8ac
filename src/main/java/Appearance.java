// The look of a sprite; kept by name from the port away from M3G, it carries nothing.
public class Appearance {
}
