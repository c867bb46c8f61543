// Stand-in for Minecraft's Font: the text renderer that screens draw with (the console prints the text).
package net.minecraft.client.gui;

public class Font {}
