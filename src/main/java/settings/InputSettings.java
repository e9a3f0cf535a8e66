package settings;
public class InputSettings {
}
