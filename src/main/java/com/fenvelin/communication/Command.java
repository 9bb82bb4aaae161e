package com.fenvelin.communication;

/**
 * A WearableObject whose payload is a command string, such as "RECORD".
 */
public class Command extends WearableObject {
	private static final long serialVersionUID = 1L;

	public Command(String command) {
		super(command);
	}
}
