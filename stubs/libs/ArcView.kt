// Stand-in for the ShapeOfView library's old package name (com.github.florent37.shapeofview).
// The real library is on the build path as io.github.florent37:shapeofview:1.4.7 under the
// io.github.florent37 package; this file only points the old Kotlin name at that class.
// Only Kotlin code sees the alias: a layout XML has to name the io.github class.
package com.github.florent37.shapeofview.shapes

typealias ArcView = io.github.florent37.shapeofview.shapes.ArcView
