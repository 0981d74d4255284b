/*
 * Enumerates two fixed constants, WASU and HISENSE, holding no extra state.
 */
package tv.quatevex.monitor;

public enum Name
{
	WASU, HISENSE
}
