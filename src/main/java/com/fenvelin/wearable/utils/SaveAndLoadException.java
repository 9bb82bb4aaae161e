/*
 * Checked exception, with an optional message, for save and load failures.
 */
package com.fenvelin.wearable.utils;

public class SaveAndLoadException extends Exception {
    public SaveAndLoadException(){
        super();
    }

    public SaveAndLoadException(String message){
        super(message);
    }
}
