/*
 * Concrete line object; all its state and behaviour come from DrawingObject.
 */
package com.dranetor.sdk.occa.report.definition;

public class LineObject extends DrawingObject implements ILineObject, IDrawingObject {
}
