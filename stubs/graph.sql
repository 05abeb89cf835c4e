CREATE TABLE user (uid INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE friend (uid1 INTEGER, uid2 INTEGER);
CREATE TABLE album (aid INTEGER PRIMARY KEY, owner INTEGER);
CREATE TABLE photo (pid INTEGER PRIMARY KEY, aid INTEGER, src_small TEXT, src TEXT, src_big TEXT);
INSERT INTO user VALUES (1, 'Alex Grey'), (2, 'Bea Stone'), (3, 'Carl Moss'), (4, 'Dana Reed');
INSERT INTO friend VALUES (1, 2), (1, 3), (1, 4), (2, 1), (3, 1), (4, 1);
INSERT INTO album VALUES (10, 1), (20, 2), (40, 4);
INSERT INTO photo VALUES
	(101, 10, 'file:stubs/photos/portrait.bin', 'file:stubs/photos/portrait.bin', 'file:stubs/photos/portrait.bin'),
	(201, 20, 'file:stubs/photos/landscape.bin', 'file:stubs/photos/landscape.bin', 'file:stubs/photos/landscape.bin'),
	(202, 20, NULL, 'file:stubs/photos/portrait.bin', NULL),
	(401, 40, 'file:stubs/photos/landscape.bin', 'file:stubs/photos/landscape.bin', NULL);
