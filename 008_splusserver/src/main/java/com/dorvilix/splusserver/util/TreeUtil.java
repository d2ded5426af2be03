/*
 * Turns slash-separated paths into chains of Node objects and merges such chains into a tree by
 * name, so a list of paths can be shown as one folder hierarchy.
 */
package com.dorvilix.splusserver.util;

import com.dorvilix.splusserver.domain.tree.Node;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class TreeUtil {

	@SuppressWarnings("unchecked")
	public static Node generatePath(String path) {
		Node rootNode = null;
		Node currentNode = null;
		String currentPath = "";
		// For "/a/b" the result is Folder a (action /a) holding Leaf b (action /a/b); split drops
		// empty segments, and an empty path returns null.
		String[] pathElements = StringUtils.split(path, "/");
		for (int i = 0; i < pathElements.length; i++) {
			Node newNode = null;
			Node.NodeType type = i < pathElements.length - 1 ? Node.NodeType.Folder
					: Node.NodeType.Leaf;
			currentPath += "/" + pathElements[i];
			newNode = new Node();
			newNode.setName(pathElements[i]);
			newNode.setAction(currentPath);
			newNode.setType(type);
			if (currentNode != null) {
				currentNode.addChild(newNode);
			}
			currentNode = newNode;
			if (i == 0) {
				rootNode = currentNode;
			}
		}
		return rootNode;
	}

	public static void addToTree(List<Node> tree, Node path) {
		boolean added = false;
		for (Node n : tree) {
			if (StringUtils.equals(n.getName(), path.getName())) {
				List<Node> treeChildren = n.getChildren();
				List<Node> pathChildren = path.getChildren();
				// Only the path's first child is followed, as generatePath chains hold one child
				// per node, and the matching node becomes a Folder.
				if (CollectionUtils.isNotEmpty(pathChildren)) {
					Node pathChild = pathChildren.get(0);
					TreeUtil.addToTree(treeChildren, pathChild);
					added = true;
					n.setType(Node.NodeType.Folder);
					break;
				}
			}
		}
		if (!added) {
			tree.add(path);
		}
	}
}
