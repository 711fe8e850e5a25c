package net.jallavik.elevators.libs.kyori.examination;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Something used to examine objects.
 *
 * @param <R> the result type
 */
public interface Examiner<R> {
  /**
   * Examine an object.
   *
   * @param examinable the object
   * @return the result
   */
  default @NotNull R examine(final @NotNull Examinable examinable) {
    // Delegates to the two-argument overload, so an examiner only has to implement that form to
    // handle any Examinable. The property stream is handed over unconsumed; since a Java stream
    // can be traversed once, the implementation must read it exactly once.
    return examine(examinable.examinableName(), examinable.examinableProperties());
  }

  /**
   * Examine an object.
   *
   * @param name the name
   * @param properties the properties
   * @return the result
   */
  @NotNull R examine(final @NotNull String name, final @NotNull Stream<? extends ExaminableProperty> properties);

  /**
   * Examine an object.
   *
   * @param value the object
   * @return the result
   */
  @NotNull R examine(final @Nullable Object value);

  /**
   * Examine a boolean value.
   *
   * @param value the boolean
   * @return the result
   */
  @NotNull R examine(final boolean value);

  /**
   * Examine boolean values.
   *
   * @param values the booleans
   * @return the result
   */
  @NotNull R examine(final boolean @Nullable [] values);

  /**
   * Examine a byte value.
   *
   * @param value the byte
   * @return the result
   */
  @NotNull R examine(final byte value);

  /**
   * Examine byte values.
   *
   * @param values the bytes
   * @return the result
   */
  @NotNull R examine(final byte @Nullable [] values);

  /**
   * Examine a char value.
   *
   * @param value the char
   * @return the result
   */
  @NotNull R examine(final char value);

  /**
   * Examine char values.
   *
   * @param values the chars
   * @return the result
   */
  @NotNull R examine(final char @Nullable [] values);

  /**
   * Examine a double value.
   *
   * @param value the double
   * @return the result
   */
  @NotNull R examine(final double value);

  /**
   * Examine double values.
   *
   * @param values the doubles
   * @return the result
   */
  @NotNull R examine(final double @Nullable [] values);

  /**
   * Examine a float value.
   *
   * @param value the float
   * @return the result
   */
  @NotNull R examine(final float value);

  /**
   * Examine float values.
   *
   * @param values the floats
   * @return the result
   */
  @NotNull R examine(final float @Nullable [] values);

  /**
   * Examine an int value.
   *
   * @param value the int
   * @return the result
   */
  @NotNull R examine(final int value);

  /**
   * Examine int values.
   *
   * @param values the ints
   * @return the result
   */
  @NotNull R examine(final int @Nullable [] values);

  /**
   * Examine a long value.
   *
   * @param value the long
   * @return the result
   */
  @NotNull R examine(final long value);

  /**
   * Examine long values.
   *
   * @param values the longs
   * @return the result
   */
  @NotNull R examine(final long @Nullable [] values);

  /**
   * Examine a short value.
   *
   * @param value the short
   * @return the result
   */
  @NotNull R examine(final short value);

  /**
   * Examine short values.
   *
   * @param values the shorts
   * @return the result
   */
  @NotNull R examine(final short @Nullable [] values);

  /**
   * Examine a string value.
   *
   * @param value the string
   * @return the result
   */
  @NotNull R examine(final @Nullable String value);
}
