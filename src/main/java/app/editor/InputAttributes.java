package app.editor;
public class InputAttributes {
}
