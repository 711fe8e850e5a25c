/**
 * All types in this package are non-null unless marked nullable.
 */
@NullMarked
package net.jallavik.elevators.libs.kyori.option;

import org.jspecify.annotations.NullMarked;
