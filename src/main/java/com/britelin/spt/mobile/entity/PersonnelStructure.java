package com.britelin.spt.mobile.entity;

/** LitePal cache of the personnel-tree JSON per user; same columns as InformationTable, own table. */
public class PersonnelStructure extends InformationTable {
}
