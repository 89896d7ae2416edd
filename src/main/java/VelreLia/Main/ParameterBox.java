package VelreLia.Main;

/**
 * A box on the screen with a title and a value, as PaintScreen.DrawBox draws it.
 */
public class ParameterBox
{
	int x, y, w, h;
	String title = "";
	String value = "";
}
