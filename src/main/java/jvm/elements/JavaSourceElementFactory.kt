/*
 * Wraps each JavaElement as a source element that reports no backing source file; createElement
 * casts its argument to RuntimeJavaElement, so any other JavaElement type throws
 * ClassCastException.
 */
package jvm.elements

import files.SourceFile
import model.JavaElement
import runtime.RuntimeJavaElement
import source.SourceElement
import source.SourceElementFactory

object JavaSourceElementFactory : SourceElementFactory {
    override fun createElement(javaElement: JavaElement): SourceElement = JavaSourceElement(javaElement as RuntimeJavaElement)

    class JavaSourceElement(override val javaElement: RuntimeJavaElement) : SourceElement {
        override val sourceFile: SourceFile
            get() = SourceFile.NO_SOURCE_FILE

        override fun toString() = JavaSourceElement::class.java.name + ": $javaElement"
    }
}
