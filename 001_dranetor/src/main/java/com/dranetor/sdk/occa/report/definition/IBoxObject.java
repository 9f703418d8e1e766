package com.dranetor.sdk.occa.report.definition;

public interface IBoxObject extends IDrawingObject {

}
