/*
 * Declares an Application subclass that adds no behaviour of its own.
 */
package pt.jl.djsd

import android.app.Application

class App : Application()
