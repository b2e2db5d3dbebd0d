/*
 * Empty class with no fields or methods.
 */
package com.norvevia.entity;

public class User {
}
