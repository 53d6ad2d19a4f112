/*
 * Stand-in for the Hadi ORM (com.the9tcat.hadi), which no registry serves.
 * The Application base class of apps built on Hadi; the database itself is opened by
 * DatabaseManager under the name of the manifest meta-data Hadi_DB_NAME.
 */
package com.the9tcat.hadi;

import android.app.Application;

public class HadiApplication extends Application {
}
