package com.drarenor.app.dao.dbutils;

/**
 * The kind of value that a decrypted column is returned as, with its MariaDB CAST target.
 */
public enum DecryptColumnType {

	STRING("CHAR"),
	INTEGER("SIGNED"),
	DECIMAL("DECIMAL(20,4)");

	/**
	 * Written as it stands as the target type of the decrypting CAST.
	 */
	private final String castType;

	DecryptColumnType(String castType) {
		this.castType = castType;
	}

	public String getCastType() {
		return this.castType;
	}
}
