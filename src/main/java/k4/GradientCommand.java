package k4;

import render.command.DrawCommand;

/** A recorded gradient draw: a draw command whose vertices (position, texture, colour) it carries. */
public class GradientCommand extends DrawCommand {
}
