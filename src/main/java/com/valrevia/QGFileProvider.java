/*
 * Empty subclass of androidx FileProvider that inherits all of that class's behavior.
 */
package com.valrevia;

import androidx.core.content.FileProvider;

public class QGFileProvider extends FileProvider {
}
