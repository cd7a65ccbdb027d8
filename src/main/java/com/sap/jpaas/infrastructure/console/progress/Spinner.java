/*
 * Prints one character of a rotating sequence on each run and cycles back to the start. When
 * oneCharacterOnly is set, it first prints a carriage return so the new character overwrites the
 * previous one on the same line.
 */
package com.sap.jpaas.infrastructure.console.progress;

/**
 * Simple spinner feedback for long running operations, where progress cannot be determined.
 * 
 */
public class Spinner implements Runnable {
  private static final char[] SPINNER = { '-', '\\', '|', '/' };
  private int position = 0;
  private boolean oneCharacterOnly = true;
  private char[] spinner = SPINNER;

  public Spinner( boolean delete ) {
    // The delete flag is stored as oneCharacterOnly; false leaves each character printed after the
    // last.
    this.oneCharacterOnly = delete;
  }

  public Spinner( char[] spinner, boolean delete ) {
    this.spinner = spinner;
    this.oneCharacterOnly = delete;
  }

  @Override
  public void run() {
    if ( this.oneCharacterOnly ) {
      System.out.print( "\r" );
    }
    System.out.print( this.spinner[this.position] );
    this.position++;
    // Wraps back to 0 after the last index, so with the four default characters the position goes
    // 0, 1, 2, 3, 0. A custom array must not be empty, or the first print fails.
    if ( this.position > this.spinner.length - 1 ) {
      this.position = 0;
    }
  }
}
