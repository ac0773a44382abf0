/*
 * Empty abstract base class that PPTListStore extends; it declares no members.
 */
package com.dralevo.live.ui.ppt_manager;

abstract class BasePPTList {
}
