/*
 * Tags which kind of value a WebUtilsVariant holds, which decides how WebUtils writes it as a
 * JavaScript argument.
 */
package com.calvovel.system;

enum VariantType{
	BOOLEAN, NUMBER, STRING, JSON, LITERAL;
}
